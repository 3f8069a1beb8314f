/*
 * Lets the user write a short caption for media chosen in SelectMediaActivity. onCreate caps the
 * caption at 60 characters and at once opens the picker. onActivityResult then stores the paths
 * and type and shows the cover, type icon and play button, or finishes if the pick was not
 * RESULT_OK. Back reopens the picker, and posting needs non-empty text.
 */
package com.ss.android.eyeu.publish

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bytedance.common.utility.h
import com.ss.android.eyeu.R
import com.ss.android.eyeu.base.BaseActivity
import com.ss.android.eyeu.util.DialogUtils
import com.ss.android.eyeu.gallery.SelectMediaActivity
import com.ss.android.eyeu.image.ImageLoader

class PublishPostActivity : BaseActivity() {

    companion object {

    }

    @BindView(R.id.edit_content)
    lateinit var mEditContent: EditText
    @BindView(R.id.post_type)
    lateinit var mPostTypeImage: ImageView
    @BindView(R.id.btn_play)
    lateinit var mBtnPlay: View
    /**
     * Set only by a successful pick, and it must be set before onPostClick reads it.
     */
    private lateinit var mPaths: Array<String>

    /**
     * Stays 0 until a pick returns; 1 takes the image branch in onPostClick, and any other value
     * takes the video branch.
     */
    private var mediaType: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publish_post)
        ButterKnife.bind(this)

        mEditContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                h.e("PublishPostActivity", "onTextChanged $start, $before, $count, txt=$s")
                // An over-long result removes just the inserted span. For example, pasting 5
                // characters at index 10 into 58 gives 63, so characters 10 to 15 are cut back
                // out, leaving 58. The setText call fires this listener again, but the length is
                // then within the cap.
                if (s!!.length > 60) {
                    val newTxt = s.removeRange(start, start + count)
                    mEditContent.setText(newTxt)
                    mEditContent.setSelection(start)
                    Toast.makeText(this@PublishPostActivity, R.string.reach_max_chars, Toast.LENGTH_SHORT).show()

                }
            }

        })


        // Request code 1 is used here and in onBackClick, and onActivityResult does not check it.
        startActivityForResult(Intent(this, SelectMediaActivity::class.java), 1)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including leaving the picker, closes this screen.
        if (resultCode == Activity.RESULT_OK) {
            // The extra must hold at least one path, since mPaths[0] is read next.
            mPaths = data!!.getStringArrayExtra("paths")
            mediaType = data.getIntExtra("type", 1)
            ImageLoader.with(this).load(mPaths[0]).asBitmap().into(findViewById(R.id.cover_img) as ImageView)
            // type 2 is a video, anything else is shown as image(s)
            val imgRes = when (mediaType) {
                // Video gets 0 rather than a drawable id; images choose by count, so 3 paths give
                // ic_multi_pic.
                2 -> {
                    0
                }
                else -> {
                    if (mPaths.size > 1) {
                        R.drawable.ic_multi_pic
                    } else {
                        R.drawable.ic_single_pic
                    }
                }
            }
            mPostTypeImage.setImageResource(imgRes)

            // Only type 2 shows the play button.
            val btnPlayVis = when (mediaType) {
                1 -> {
                    View.GONE
                }
                2 -> {
                    View.VISIBLE
                }
                else -> {
                    View.GONE
                }
            }

            mBtnPlay.visibility = btnPlayVis
        } else {
            finish()
        }
    }

    /**
     * The back key reopens the picker instead of closing this screen.
     */
    override fun onBackPressed() {
        onBackClick()
    }

    @OnClick(R.id.back)
    fun onBackClick() {
        val intent = Intent(this, SelectMediaActivity::class.java)
        startActivityForResult(intent, 1)
    }

    @OnClick(R.id.btn_post)
    fun onPostClick() {
        // Only length is checked, so whitespace-only text passes.
        if (mEditContent.text.length == 0) {
            Toast.makeText(this, R.string.please_input_text, Toast.LENGTH_SHORT).show()
        } else {
            val msg = mEditContent.text.toString()
            DialogUtils.showLoading(this, "posting")
            // Type 1 passes all paths; otherwise only the first path is taken as the video.
            if (mediaType == 1) {
                h.b("PublishPostActivity", "posting image " + mPaths)
            } else {
                val videoPath = mPaths[0]
                h.b("PublishPostActivity", "posting video " + mPaths)
            }
        }

    }

}
