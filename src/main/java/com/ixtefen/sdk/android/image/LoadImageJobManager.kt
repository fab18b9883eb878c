/*
 * Tracks image-load coroutine jobs, each mapped to the id of the ImageView it loads into, so
 * getJob can find a view's job by that id. A view without an id gets a generated one.
 */
package com.ixtefen.sdk.android.image

import android.view.View
import android.widget.ImageView
import androidx.core.view.ViewCompat
import kotlinx.coroutines.Job

internal object LoadImageJobManager {

    private val jobs = mutableMapOf<Job, Int>()

    fun getJob(view: ImageView?): Job? {
        // Linear search over all entries. A null view gives -1, which matches jobs added under -1.
        return jobs.entries.find { it.value == getJobId(view) }?.key
    }

    fun addJob(jobId: Int, job: Job) {
        jobs[job] = jobId
    }

    fun getJobId(view: ImageView?) = when {
        view == null -> -1
        view.id != View.NO_ID -> view.id
        else -> ViewCompat.generateViewId().apply { view.id = this }
    }

    fun removeJob(job: Job) {
        jobs.remove(job)
    }
}
