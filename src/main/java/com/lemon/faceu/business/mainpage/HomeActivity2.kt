/*
 * Sets up the second home layout on top of HomeBaseActivity, where a CameraTypeView takes the
 * place of the bottom buttons. Clicks on the top area or a middle image become positions 0 to 4
 * for onItemSelected, and itemImages, itemTexts and defaultData are filled so that index n in each
 * matches position n. Choosing a camera type opens a camera and hides the selector, and onResume
 * shows it again. initContentView must run before onResume, since both use the lateinit
 * mCameraTypeView. updateLayoutMargins sets the shutter's bottom margin from the screen ratio and
 * the button's size.
 */
package com.lemon.faceu.business.mainpage

import android.os.Build
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lemon.faceu.core.camera.view.CameraTypeView
import com.lemon.faceu.facade.R

class HomeActivity2 : HomeBaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_home2

    override lateinit var itemTexts: Array<TextView?>

    override lateinit var itemImages: Array<ImageView>

    override lateinit var defaultData: Array<MainPageBanner>

    override lateinit var container: View

    private lateinit var mShutterBtn: ImageView

    private lateinit var mCameraTypeView: CameraTypeView

    override fun initContentView(contentView: ViewGroup) {
        container = findViewById(R.id.container2)

        // The version check is needed because the outline provider relies on API 21 classes.
        mShutterBtn = findViewById<ImageView>(R.id.iv_shutter_btn_home2).apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                outlineProvider = OvalOutlineProvider()
            }
            setOnClickListener(this@HomeActivity2)
        }

        findViewById<View>(R.id.top_click_area2).apply {
            setOnClickListener(this@HomeActivity2)
        }

        val item1 = findViewById<ImageView>(R.id.middle_item0_image).apply { setOnClickListener(this@HomeActivity2) }
        val item2 = findViewById<ImageView>(R.id.middle_item1_image).apply { setOnClickListener(this@HomeActivity2) }
        val item3 = findViewById<ImageView>(R.id.middle_item2_image).apply { setOnClickListener(this@HomeActivity2) }
        val item4 = findViewById<ImageView>(R.id.middle_item3_image).apply { setOnClickListener(this@HomeActivity2) }

        mCameraTypeView = findViewById<CameraTypeView>(R.id.view_camera_type).apply {
            setFollowShotEnable(false)
            setNormalHighlight(false)
            setChooseCameraTypeLsn(object : CameraTypeView.OnCameraTypeChangeListener {
                override fun onCameraTypeChanged(type: Int) {
                    // 1 opens the emoji camera, 3 the video camera; every other value behaves like
                    // the shutter.
                    when (type) {
                        1 -> openEmojiCamera()
                        3 -> openVideoCamera()
                        else -> onShutterClick()
                    }
                    // The selector is hidden after each choice and has selectDefault(false) called
                    // on it; onResume makes it visible again when the activity comes back.
                    mCameraTypeView.visibility = View.GONE
                    mCameraTypeView.selectDefault(false)
                }
            })
        }

        itemImages = arrayOf(
                findViewById(R.id.banner2),
                item1,
                item2,
                item3,
                item4)

        // Slot 0 is the banner and has no label, so its entry is null; slots 1 to 4 follow the
        // middle images in the same order as itemImages.
        itemTexts = arrayOf(
                null,
                findViewById(R.id.middle_item0_text),
                findViewById(R.id.middle_item1_text),
                findViewById(R.id.middle_item2_text),
                findViewById(R.id.middle_item3_text))

        // Fallback entries in slot order. The banner drawable is chosen by ratio bucket, and each
        // middle entry also carries a string resource in its third argument.
        defaultData = arrayOf(
                MainPageBanner("", "", null, null, null, null, when {
                    ratio <= ratio9x16 -> R.drawable.home_edition_second_bg_9_16
                    ratio <= ratio9x18 -> R.drawable.home_edition_second_bg_9_18
                    else -> R.drawable.home_edition_second_bg_9_19half
                }),
                MainPageBanner("", "", resources.getString(R.string.new_home_h5), null, null, null, R.drawable.home_edition_second_h5),
                MainPageBanner("", "faceu://main/effect?mode=normal&group_id=2", resources.getString(R.string.new_home_sticker), null, null, null, R.drawable.home_edition_second_sticker),
                MainPageBanner("", "faceu://main/filter?mode=normal&group_id=1&category=filter", resources.getString(R.string.new_home_filter), null, null, null, R.drawable.home_edition_second_filter),
                MainPageBanner("", "faceu://editor", resources.getString(R.string.new_home_editor), null, null, null, R.drawable.home_edition_second_editor)
        )
    }

    override fun onResume() {
        super.onResume()
        mCameraTypeView.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // v!! cannot fail here, because a null v gives a null id that matches no branch.
        when (v?.id) {
            R.id.top_click_area2,
            R.id.middle_item1_image,
            R.id.middle_item2_image,
            R.id.middle_item3_image,
            R.id.middle_item0_image -> dispatchItemClick(v!!.id)

            R.id.iv_shutter_btn_home2 -> onShutterClick()
        }
    }

    private fun dispatchItemClick(viewId: Int) {
        val position = when (viewId) {
            R.id.top_click_area2 -> 0
            R.id.middle_item0_image -> 1
            R.id.middle_item1_image -> 2
            R.id.middle_item2_image -> 3
            R.id.middle_item3_image -> 4
            else -> -1
        }
        onItemSelected(position)
    }

    override fun updateLayoutMargins(middleViewHeight: Int) {
        // Half the button's measured height, rounded down to whole pixels; it is 0 if the button
        // has not been laid out yet.
        val shutterButtonHeight = mShutterBtn.height / 2
        val shutterLP = mShutterBtn.layoutParams as ConstraintLayout.LayoutParams
        // For example, if computeMargin returned 840 and the button is 120 px tall, margin is 840
        // + 60 = 900, so with middleViewHeight 1000 the bottom margin becomes 100.
        val margin = when {
            ratio <= ratio9x16 -> {
                val tempMargins = computeMargin(middleViewHeight, 0.8389f, ratio9x16)
                tempMargins + shutterButtonHeight
            }
            ratio <= ratio9x18 -> {
                val tempMargins = computeMargin(middleViewHeight, 0.8449f, ratio9x18)
                tempMargins + shutterButtonHeight
            }
            else -> {
                val tempMargins = computeMargin(middleViewHeight, 0.81837f, ratio9x19Half)
                tempMargins + shutterButtonHeight
            }
        }
        shutterLP.bottomMargin = middleViewHeight - margin
        // Reassigning layoutParams requests a relayout, so the new margin takes effect.
        mShutterBtn.layoutParams = shutterLP
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        // The first call for an id runs findViewById and keeps the result, and repeated ids reuse
        // the cached view.
        return viewCache!!.getOrPut(id) {
            findViewById(id)
        }
    }
}
