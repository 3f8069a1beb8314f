/*
 * Sets up the first home layout on top of HomeBaseActivity. initContentView finds the banner, four
 * middle items, the shutter and the bottom controls, registers click handling, and fills
 * itemImages and defaultData. A click on the top area or a middle item becomes a position from 0
 * to 4 and goes to onItemSelected, so index n of itemImages and defaultData must describe the same
 * slot as position n. The shutter goes to onShutterClick, and each bottom item, whether its text
 * or its effect button, opens the video or emoji camera.
 */
package com.lemon.faceu.business.mainpage

import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.EffectsButton

class HomeActivity : HomeBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_home

    /**
     * Sized by itemCount and left all null, because this layout gives its items no text views.
     */
    override val itemTexts: Array<TextView?> = arrayOfNulls<TextView>(itemCount)

    override lateinit var itemImages: Array<ImageView>

    override lateinit var defaultData: Array<MainPageBanner>

    override lateinit var container: View

    private lateinit var middleOpBar: View

    override fun initContentView(contentView: ViewGroup) {
        container = findViewById(R.id.container)
        middleOpBar = findViewById(R.id.middle_op_bar)
        val middleOpItem1 = findViewById<ImageView>(R.id.middle_op_item1).apply { setOnClickListener(this@HomeActivity) }
        val middleOpItem2 = findViewById<ImageView>(R.id.middle_op_item2).apply { setOnClickListener(this@HomeActivity) }
        val middleOpItem3 = findViewById<ImageView>(R.id.middle_op_item3).apply { setOnClickListener(this@HomeActivity) }
        val middleOpItem4 = findViewById<ImageView>(R.id.middle_op_item4).apply { setOnClickListener(this@HomeActivity) }

        // The API 21 check comes first because ViewOutlineProvider only exists from API 21, so
        // older devices keep their default outline.
        findViewById<View>(R.id.im_shutter_btn_home).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = OvalOutlineProvider()
            }
            setOnClickListener(this@HomeActivity)
        }

        findViewById<TextView>(R.id.bottom_op_item1_text).apply {
            setOnClickListener(this@HomeActivity)
        }

        findViewById<TextView>(R.id.bottom_op_item2_text).apply {
            setOnClickListener(this@HomeActivity)
        }

        findViewById<View>(R.id.top_click_area).apply {
            setOnClickListener(this@HomeActivity)
        }

        // The effect button and its text label open the same camera, but the button reports
        // through a ClickEffectListener instead of onClick.
        findViewById<EffectsButton>(R.id.bottom_op_item1).apply {
            setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
                override fun onEffectClick() {
                    openVideoCamera()
                }
            })
        }

        findViewById<EffectsButton>(R.id.bottom_op_item2).apply {
            setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
                override fun onEffectClick() {
                    openEmojiCamera()
                }
            })
        }

        // Order matters: index 0 is the banner behind top_click_area, and indices 1 to 4 match
        // middle_op_item1 to 4, which are the positions dispatchItemClick produces.
        itemImages = arrayOf(
                findViewById(R.id.banner),
                middleOpItem1,
                middleOpItem2,
                middleOpItem3,
                middleOpItem4)

        // Fallback entries, one per slot in the same order as itemImages. Only the banner drawable
        // depends on the screen ratio; for example, a ratio above ratio9x18 gets the 9_19half
        // image.
        defaultData = arrayOf(
                MainPageBanner("", "", null, null, null, null, when {
                    ratio <= ratio9x16 -> R.drawable.home_edition_first_bg_9_16
                    ratio <= ratio9x18 -> R.drawable.home_edition_first_bg_9_18
                    else -> R.drawable.home_edition_first_bg_9_19half
                }),
                MainPageBanner("", "faceu://main/effect?mode=normal&group_id=2", null, null, null, null, R.drawable.home_edition_first_hot),
                MainPageBanner("", "faceu://main/filter?mode=normal&group_id=1&category=filter", null, null, null, null, R.drawable.home_edition_first_flm),
                MainPageBanner("", "faceu://editor", null, null, null, null, R.drawable.home_edition_first_edit),
                MainPageBanner("", "", null, null, null, null, R.drawable.home_edition_first_h5)
        )
    }

    override fun onClick(v: View?) {
        // v!! below cannot fail, since a null v gives a null id that matches no branch.
        when (v?.id) {
            R.id.top_click_area,
            R.id.middle_op_item1,
            R.id.middle_op_item2,
            R.id.middle_op_item3,
            R.id.middle_op_item4 -> dispatchItemClick(v!!.id)

            R.id.im_shutter_btn_home -> onShutterClick()
            R.id.bottom_op_item1_text -> openVideoCamera()
            R.id.bottom_op_item2_text -> openEmojiCamera()
        }
    }

    private fun dispatchItemClick(viewId: Int) {
        // The else -1 branch is not reached from onClick, which passes only these five ids.
        val position = when (viewId) {
            R.id.top_click_area -> 0
            R.id.middle_op_item1 -> 1
            R.id.middle_op_item2 -> 2
            R.id.middle_op_item3 -> 3
            R.id.middle_op_item4 -> 4
            else -> -1
        }
        onItemSelected(position)
    }

    override fun updateLayoutMargins(middleViewHeight: Int) {
        // The bar is pinned to the container's top and pushed down by a fraction that depends on
        // the ratio bucket: 0.45 up to ratio9x16, 0.48 up to ratio9x18, and 0.5 beyond that.
        val itemBarLP = (middleOpBar.layoutParams as ConstraintLayout.LayoutParams).apply {
            topToTop = R.id.container
            topMargin = when {
                ratio <= ratio9x16 -> {
                    computeMargin(middleViewHeight, 0.45f, ratio9x16)
                }
                ratio <= ratio9x18 -> {
                    computeMargin(middleViewHeight, 0.48f, ratio9x18)
                }
                else -> {
                    computeMargin(middleViewHeight, 0.5f, ratio9x19Half)
                }
            }
        }
        // Assigning layoutParams back makes the view request a new layout; editing the object in
        // place would not.
        middleOpBar.layoutParams = itemBarLP
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // The first call for an id runs findViewById and stores the result, and later calls return
        // the stored view without searching the hierarchy.
        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
