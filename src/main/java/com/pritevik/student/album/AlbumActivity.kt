/*
 * Shows a user's album as a four-column photo grid through BaseCacheActivity. onCreate sets the
 * presenter's callbacks, then calls loadFromCache, and fetchData asks the presenter for the album.
 * The onJson callback turns the response into PhotoInfo objects, stores them in the memory cache
 * under cacheKey, and shows them through onCacheLoaded. Picked photos are uploaded one after
 * another and their names submitted. Deletions chosen in the preview go to deletePhotos. onPhotos
 * starts a fresh fetch.
 */
package com.pritevik.student.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import com.fasterxml.jackson.databind.JsonNode
import com.pritevik.amigodata.config.Constants
import com.pritevik.amigodata.net.AmigoRestApi
import com.pritevik.amigodata.util.net.MemoryCache
import com.pritevik.galleryamigo.PreviewPhotoActivity
import com.pritevik.galleryamigo.SelectPhotoActivity
import com.pritevik.galleryamigo.model.PhotoInfo
import com.pritevik.student.album.adapter.PhotoAdapter
import com.pritevik.student.dialogs.AccountHelper
import com.pritevik.student.online.R
import com.pritevik.student.present.UserProfilePresenter
import com.pritevik.student.ui.BaseCacheActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.io.IOException

/**
 * The album of the user in ARG_UID (users/photos). In the viewer's own album, photos picked on the
 * device are uploaded and added, and photos removed in the preview are deleted.
 */
class AlbumActivity : BaseCacheActivity<ArrayList<PhotoInfo>>() {

    companion object {
        @JvmField val ARG_UID = "arg_uid"
        @JvmField val ARG_SEX = "arg_sex"
        const val REQUEST_SELECT_PHOTOS = 1
        const val REQUEST_PREVIEW_PHOTOS = 2
    }

    private val presenter = UserProfilePresenter()
    private val photos = ArrayList<PhotoInfo>()
    /**
     * Empty until onCreate reads ARG_UID. isMine is worked out again on each access by comparing
     * it with AccountHelper.getUserId.
     */
    private var uid = ""
    private val isMine: Boolean get() = uid == AccountHelper.getUserId(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_album)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing extra becomes an empty string, so cacheKey and isMine never see null.
        uid = intent.getStringExtra(ARG_UID) ?: ""
        supportActionBar?.title = getString(R.string.album_title,
                AccountHelper.getSexString(this, isMine, intent.getStringExtra(ARG_SEX) ?: ""))

        val recyclerView = findViewById(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        // PhotoAdapter gets this same photos object, which is why onCacheLoaded refills it in
        // place and only notifies.
        recyclerView.adapter = PhotoAdapter(photos) { _, position -> preview(position) }
        swipeRefresh.setOnRefreshListener { fetchData(true) }

        presenter.attachWithUid(this, uid)
        // Set before loadFromCache, the last step, so any load it starts finds these callbacks in
        // place.
        presenter.onJson = { json ->
            val album = readPhotos(json)
            AmigoRestApi.mMemoryCache.put(cacheKey(), album, 60)
            onCacheLoaded(album)
        }
        // After a change to the album, the whole album is fetched again rather than the grid being
        // edited locally.
        presenter.onPhotos = { _, _ -> fetchData(true) }
        loadFromCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    /**
     * keyAlbum is formatted with the uid, giving one cache entry per user's album.
     */
    override fun cacheKey(): String = String.format(MemoryCache.keyAlbum, uid)

    override fun onCacheLoaded(cacheValue: ArrayList<PhotoInfo>) {
        swipeRefresh.isRefreshing = false
        // Cleared and refilled rather than replaced, because the adapter holds this list object.
        photos.clear()
        photos.addAll(cacheValue)
        (findViewById(R.id.recyclerView) as RecyclerView).adapter?.notifyDataSetChanged()
    }

    /**
     * The refresh flag is not used: every call asks the presenter for the whole album.
     */
    override fun fetchData(refresh: Boolean) = presenter.fetchAlbum()

    override fun getSwipeRefresh(): SwipeRefreshLayout = findViewById(R.id.refreshLayout) as SwipeRefreshLayout

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add-photo item exists only in the viewer's own album, so other albums have no way to
        // upload.
        if (isMine) menuInflater.inflate(R.menu.album, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.addPhotoItem -> startActivityForResult(Intent(this, SelectPhotoActivity::class.java)
                    .putExtra(SelectPhotoActivity.EXTRA_MAX_SELECT_COUNT, Constants.DefaultValues.retryCount),
                    REQUEST_SELECT_PHOTOS)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or one without data does nothing.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_SELECT_PHOTOS) {
            // If the picker returns no list, nothing is uploaded.
            upload(data.getParcelableArrayListExtra<PhotoInfo>(SelectPhotoActivity.EXTRA_SELECT_PHOTOS) ?: return)
        } else if (requestCode == REQUEST_PREVIEW_PHOTOS) {
            val deleted = data.getParcelableArrayListExtra<PhotoInfo>(PreviewPhotoActivity.EXTRA_DELETE_PHOTOS) ?: return
            // Only the photo ids go to the presenter, as strings. The grid itself is not changed
            // here.
            presenter.deletePhotos(ArrayList(deleted.map { it.photoId.toString() }))
        }
    }

    private fun preview(position: Int) {
        // Sends a copy of the whole album and the tapped position. Deleting is enabled only in
        // one's own album, and deletions come back through REQUEST_PREVIEW_PHOTOS.
        startActivityForResult(Intent(this, PreviewPhotoActivity::class.java)
                .putParcelableArrayListExtra(SelectPhotoActivity.EXTRA_SELECT_PHOTOS, ArrayList(photos))
                .putExtra(PreviewPhotoActivity.EXTRA_POSITION, position)
                .putExtra(PreviewPhotoActivity.EXTRA_DELETE_ENABLE, isMine),
                REQUEST_PREVIEW_PHOTOS)
    }

    /** Uploads the picked files to OSS, then adds their object names to the album. */
    private fun upload(picked: List<PhotoInfo>) {
        showLoading()
        // concatMap uploads one file at a time in pick order, and toList waits for all of them, so
        // the names keep that order and are submitted once. Any failed upload ends the chain in
        // showError, and nothing is submitted.
        Observable.from(picked)
                .concatMap { photo -> uploadFile(photo.path) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ names -> presenter.uploadPhotosAndSubmit(ArrayList(names)) }, { presenter.showError(it) })
    }

    /**
     * Wraps the callback upload in an Observable. The name is resolved from the path first,
     * emitted once on success, and a failure becomes an IOException naming the path.
     */
    private fun uploadFile(path: String): Observable<String> = Observable.create { subscriber ->
        val name = presenter.resolveName(path)
        presenter.uploadFile(path, name, { _, _ ->
            subscriber.onNext(name)
            subscriber.onCompleted()
        }, { subscriber.onError(IOException("upload failed: $path")) })
    }

    private fun readPhotos(json: JsonNode): ArrayList<PhotoInfo> {
        val album = ArrayList<PhotoInfo>()
        // A missing "list" gives an empty album. path() is used for attach_path so an absent key
        // does not throw; Jackson's asText on a missing node gives an empty string.
        json.get("list")?.forEach {
            album.add(PhotoInfo(it.get("id").asInt(), it.path("attach_path").path("original").asText(),
                    it.path("attach_path").path("thumb").asText(), 0, 0))
        }
        return album
    }
}
