/*
 * Loads an image into an ImageView on the main thread. It shows the target's placeholder, cancels
 * any job already tracked for the view, then launches a coroutine that fetches the bitmap through
 * ImageCacheManager and applies circular or rounded shaping. The view is held weakly, and
 * LoadImageJobManager tracks the job per view until dispose clears the reference and removes it.
 * Attach-state listeners tie the job to the view's window attachment and cancel it once the view
 * detaches.
 */
package com.ixtefen.sdk.android.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.ixtefen.sdk.android.annotation.JacocoExcludeGenerated
import com.ixtefen.sdk.android.exts.coroutineScope
import com.ixtefen.sdk.android.exts.toBitmap
import com.ixtefen.sdk.android.exts.toCircular
import com.ixtefen.sdk.android.exts.toRoundedCorner
import com.ixtefen.sdk.android.utils.ImageTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

@JacocoExcludeGenerated
class LoadImageJob(imageView: ImageView) {
    private val context: Context = imageView.context
    private val coroutineScope = context.coroutineScope
    private val imageViewRef = WeakReference(imageView)

    private fun dispose(job: Job) {
        imageViewRef.clear()
        LoadImageJobManager.removeJob(job)
    }

    private fun getJob() = LoadImageJobManager.getJob(imageViewRef.get())

    private fun getJobId() = LoadImageJobManager.getJobId(imageViewRef.get())

    /**
     * A null bitmap leaves the placeholder in place, and isCircular takes priority over
     * cornerRadius when both are set.
     */
    private fun setImage(view: ImageView, target: ImageTarget, bitmap: Bitmap?) {
        if (bitmap != null) {
            if (target.isCircular) {
                view.setImageDrawable(bitmap.toCircular())
            } else if (target.cornerRadius > 0f) {
                view.setImageDrawable(bitmap.toRoundedCorner(target.cornerRadius))
            } else {
                view.setImageBitmap(bitmap)
            }
        }
    }

    /**
     * A ColorDrawable is shaped directly, while other drawables are first turned into a bitmap; if
     * that conversion yields null, the view is cleared to no drawable.
     */
    private fun setPlaceHolder(view: ImageView, target: ImageTarget) {
        val placeHolder: Drawable? = target.placeHolder?.let {
            if (it is ColorDrawable) {
                if (target.isCircular) {
                    it.toCircular()
                } else if (target.cornerRadius > 0f) {
                    it.toRoundedCorner(target.cornerRadius)
                } else {
                    it
                }
            } else {
                if (target.isCircular) {
                    it
                        .toBitmap()
                        ?.toCircular()
                } else if (target.cornerRadius > 0f) {
                    it
                        .toBitmap()
                        ?.toRoundedCorner(target.cornerRadius)
                } else {
                    it
                }
            }
        }
        view.setImageDrawable(placeHolder)
    }

    fun load(imageTarget: ImageTarget) {
        val view = imageViewRef.get() ?: return
        setPlaceHolder(view, imageTarget)
        // The id is read before the previous job is cancelled, and it is later used to register
        // the new job with LoadImageJobManager.
        val jobId = getJobId()
        getJob()?.cancel()

        // Main.immediate starts the coroutine without a dispatch when the caller is already on the
        // main thread, so view updates always run on the UI thread.
        val job = coroutineScope.launch(Dispatchers.Main.immediate) {
            val bitmap: Bitmap? = imageTarget.uri?.let {
                ImageCacheManager.getOrPut(it)
            }
            setImage(view, imageTarget, bitmap)
            // The job removes itself from the manager after setting the image, so a finished load
            // is no longer tracked.
            dispose(this.coroutineContext.job)
        }

        if (ViewCompat.isAttachedToWindow(view)) {
            if (ViewCompat.isAttachedToWindow(view)) {
                val listener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        view.removeOnAttachStateChangeListener(this)
                        job.cancel()
                        dispose(job)
                    }
                }
                view.addOnAttachStateChangeListener(listener)
                // Once the job finishes by any path, the detach listener is removed, so the view
                // keeps no listener for a finished job.
                job.invokeOnCompletion { view.removeOnAttachStateChangeListener(listener) }
            } else {
                job.cancel()
                dispose(job)
            }
        } else {
            // For a view that is not yet attached, the job keeps running, and a detach listener is
            // only installed after the first attach. An unattached view is therefore not cancelled
            // until it has been attached and then detached.
            view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    view.removeOnAttachStateChangeListener(this)
                    if (ViewCompat.isAttachedToWindow(view).not()) {
                        job.cancel()
                        dispose(job)
                    } else {
                        view.addOnAttachStateChangeListener(object :
                            View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {
                            }

                            override fun onViewDetachedFromWindow(v: View) {
                                view.removeOnAttachStateChangeListener(this)
                                job.cancel()
                                dispose(job)
                            }
                        })
                    }
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }

        LoadImageJobManager.addJob(jobId, job)
    }
}
