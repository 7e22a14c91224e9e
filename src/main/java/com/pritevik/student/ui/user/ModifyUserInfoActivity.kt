/*
 * Shows the signed-in user's profile and lets each field be edited, sending every change to
 * UserProfilePresenter as a one-key map, or as a file path for images. onCreate reads the user
 * from the application, fills the views, wires the row click listeners and then attaches the
 * presenter, whose callbacks write returned data back into the application's current user. Name,
 * intro and sex are edited in dialogs. City, school and images are picked in other activities, and
 * their results come back through onActivityResult. Each edit updates its view first, then calls
 * showLoading before sending the request.
 */
package com.pritevik.student.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.pritevik.amigodata.bean.SchoolOption
import com.pritevik.amigodata.bean.User
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.AmigoApplication
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.dialogs.RegionCodes
import com.pritevik.student.dialogs.MaterialDialogsKt
import com.pritevik.student.online.R
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.region.SelectRegionActivity
import com.pritevik.student.ui.BaseActivity
import com.bumptech.glide.Glide
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import java.io.File
import kotlinx.android.synthetic.main.ac.*
import org.jetbrains.anko.onClick
import org.jetbrains.anko.startActivityForResult
import jp.wasabeef.glide.transformations.CropCircleTransformation

class ModifyUserInfoActivity : BaseActivity() {

    /**
     * Local copy read by showUserInfo and by the dialogs for their initial values; the onUser
     * callback replaces it.
     */
    private var user: User? = null
    private val presenter: UserProfilePresenter = UserProfilePresenter()
    /**
     * Set only from the region picker result: the name is shown in cityView and the code is sent
     * to the presenter.
     */
    private var cityName: String = ""
    private var cityCode: String = ""

    /**
     * Request codes that onActivityResult uses to tell which picker returned, so each value must
     * differ from the others.
     */
    companion object {
        @JvmField val REQUEST_HEAD_IMG = 3
        @JvmField val REQUEST_BANNER_IMG = 6
        @JvmField val REQUEST_CITY = 4
        @JvmField val REQUEST_SCHOOL = 5
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle("")
        }
        // Must come before showUserInfo, which renders from this field.
        user = (application as AmigoApplication).currentUser
        showUserInfo()
        setupClickListeners()
        setupPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun showUserInfo() {
        unameView?.text = user?.uname ?: ""
        singleView?.text = user?.intro ?: ""
        val sexTitles = resources?.getStringArray(R.array.f)
        // Sex is stored as a numeric string used as an index into the titles array, so "1" shows
        // the second entry of R.array.f.
        sexView?.text = sexTitles?.get(user?.sex?.toInt()!!)
        val curCity = user?.city ?: ""
        // With no stored city, the formatter is skipped and the view keeps its layout text.
        if (!TextUtils.isEmpty(curCity)) {
            cityView?.apply {
                val codes = RegionCodes.getInstance(this@ModifyUserInfoActivity)
                text = codes?.formatEnglishRegion(curCity)
            }
        }
        schoolView?.text = user?.school?.ename

        // Head image is circle-cropped using Glide's shared bitmap pool, showing the placeholder
        // until the thumbnail loads.
        Glide.with(this@ModifyUserInfoActivity).load(user?.headimg?.thumb).centerCrop().crossFade().placeholder(R.drawable.bt).bitmapTransform(CropCircleTransformation(Glide.get(this@ModifyUserInfoActivity).bitmapPool)).into(headLineView)
        Glide.with(this@ModifyUserInfoActivity).load(user?.bkimg?.thumb).centerCrop().crossFade().placeholder(R.drawable.ck).into(bannerLineView)

    }


    private fun setupPresenter() {
        with(presenter) {
            // Binds the presenter to the stored account id, falling back to an empty string when
            // none is stored.
            attachWithUid(this@ModifyUserInfoActivity, AccountHelper.getUserId(this@ModifyUserInfoActivity) ?: "")
            // Image callbacks update the application's current user only, so the local user field
            // keeps its old image until onUser replaces it.
            onHeadimg = { headimg ->
                val user = AmigoApplication.instance.currentUser
                user?.headimg = headimg
            }
            onBkimg = { backimg ->
                val user = AmigoApplication.instance.currentUser
                user?.bkimg = backimg
            }
            // Replaces both the application-level and the local user, but does not re-render
            // views, which already show the edited value.
            onUser = { user ->
                (application as AmigoApplication).currentUser = user
                this@ModifyUserInfoActivity.user = user
            }
        }

    }

    /**
     * Listeners go on each value view's parent, so tapping anywhere on the row opens the editor.
     */
    private fun setupClickListeners() {
        (headLineView?.parent as View).onClick {
            startActivityForResult<SelectPhotoActivity>(
                    REQUEST_HEAD_IMG,
                    SelectPhotoActivity.EXTRA_EDIT_PHOTO to true)
        }

        (bannerLineView?.parent as View).onClick {
            startActivityForResult<SelectPhotoActivity>(
                    REQUEST_BANNER_IMG,
                    SelectPhotoActivity.EXTRA_EDIT_PHOTO to true)
        }
        (unameView?.parent as View).onClick {
            // The input callback mirrors typed text into unameView; the positive button reads the
            // dialog's edit text again and sends it as {"uname": text}.
            MaterialDialogsKt.materialEditAlert(this@ModifyUserInfoActivity, user?.uname ?: "", false, MaterialDialog.InputCallback { dialog, input -> unameView?.text = input }, 10, 0) { it.apply {
                positiveText(R.string.b6)
                onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    val map = mutableMapOf<String, String>()
                    map["uname"] = dialog.inputEditText?.text.toString()
                    showLoading()
                    presenter.updateProfile(map)
                })
            } }.show()
        }

        (singleView?.parent as View).onClick {
            // Same flow as the name row, with the text sent under the "intro" key.
            MaterialDialogsKt.materialEditAlert(this@ModifyUserInfoActivity, user?.intro ?: "", false, MaterialDialog.InputCallback { dialog, input -> singleView?.setText(input) }, 50, 0) { it.apply {
                positiveText(R.string.b6)
                onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    val map = mutableMapOf<String, String>()
                    map["intro"] = dialog.inputEditText?.text.toString()
                    showLoading()
                    presenter.updateProfile(map)
                })
            } }.show()
        }
        (sexView?.parent as View).onClick {
            // The list opens with the user's current sex index preselected. Returning true from
            // the callback accepts the tap, and the positive button sends selectedIndex as a
            // string, so the second option is sent as "1".
            MaterialDialogsKt.materialChoiceAlert(this@ModifyUserInfoActivity, "", R.array.f, R.array.g, user?.sex?.toInt()!!, MaterialDialog.ListCallbackSingleChoice { dialog, view, i, chooseText ->
                sexView?.text = chooseText
                true
            }) { it.apply {
                positiveText(R.string.b6)
                onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                    val map = mutableMapOf<String, String>()
                    map["sex"] = dialog.selectedIndex.toString()
                    showLoading()
                    presenter.updateProfile(map)
                })
            } }.show()
        }

        (cityView?.parent as View).onClick {
            // Passes the current city so the region picker can start from it; an empty string is
            // passed when none is set.
            val city = user?.city ?: ""
            startActivityForResult<SelectRegionActivity>(REQUEST_CITY,
                    SelectRegionActivity.countryCodeParamKey to city)
        }

        (schoolView?.parent as View).onClick {
            startActivityForResult<SchoolListActivity>(REQUEST_SCHOOL)
        }
    }


    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow behaves like Back, and super is still called for the item.
        if (item?.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed picks are ignored for every request code, so nothing is sent.
        if (RxAppCompatActivity.RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CITY) {
                // Missing extras become empty strings, so an empty name is displayed and an empty
                // code is sent.
                cityName = data?.getStringExtra(SelectRegionActivity.selectedRegionKey) ?: ""
                cityCode = data?.getStringExtra(SelectRegionActivity.selectRegionValueKey) ?: ""
                cityView?.text = cityName
                val map = mutableMapOf<String, String>()
                map["city"] = cityCode
                showLoading()
                presenter.updateProfile(map)
            } else if (requestCode == REQUEST_SCHOOL) {
                // The school's name is displayed while its value is what the server receives under
                // "school".
                val school = data?.getParcelableExtra<SchoolOption>(SchoolListActivity.SELECT_SCHOOL_EXTRA)

                schoolView?.text = school?.name
                val map = mutableMapOf<String, String>()
                map["school"] = school?.value!!
                showLoading()
                presenter.updateProfile(map)
            } else if (requestCode == REQUEST_HEAD_IMG) {
                val mSelectPathList = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)

                // Shows the chosen photo as a local preview right away, before the upload
                // finishes.
                Glide.with(this).load(mSelectPathList?.first()?.path).centerCrop().bitmapTransform(CropCircleTransformation(Glide.get(this@ModifyUserInfoActivity).bitmapPool)).into(headLineView)
                showLoading()

                val srcFile = File(mSelectPathList?.first()?.path)
                // The compressed copy goes into the app cache directory under the source file's
                // name.
                val compressFile = File(cacheDir.absoluteFile.absolutePath, srcFile.name)

                // Upload the original file when compression fails
                if (AccountHelper.compressImage(srcFile, compressFile) < 0) {
                    presenter.uploadHeadimg(srcFile.absolutePath)
                } else {
                    presenter.uploadHeadimg(compressFile.absolutePath)
                }


            } else if (requestCode == REQUEST_BANNER_IMG) {
                // Banner flow mirrors the head image flow but without the circle crop, and it
                // calls uploadBackground instead.
                val mSelectPathList = data?.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS)

                Glide.with(this).load(mSelectPathList?.first()?.path).centerCrop().crossFade().into(bannerLineView)
                showLoading()
                val srcFile = File(mSelectPathList?.first()?.path)
                val compressFile = File(cacheDir.absoluteFile.absolutePath, srcFile.name)

                // Upload the original file when compression fails
                if (AccountHelper.compressImage(srcFile, compressFile, 80) < 0) {

                    presenter.uploadBackground(srcFile.absolutePath)
                } else {

                    presenter.uploadBackground(compressFile.absolutePath)
                }

            }

        }
    }
}
