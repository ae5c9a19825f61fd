/*
 * Creates ShelfViewModel with the course repository held by RepoManager, and rejects any other
 * ViewModel class with IllegalArgumentException.
 */
package com.zaldevia.icourse.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import com.zaldevia.icourse.model.ICourseDatabase
import com.zaldevia.icourse.model.RepoManager

class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ShelfViewModel::class.java)) {
            val db = Room.databaseBuilder(
                context,
                ICourseDatabase::class.java, "iCourse"
            )
                .build()
            // The repository given to the model comes from RepoManager for this context.
            val repoMgr = RepoManager.getInstance(context)
            @Suppress("UNCHECKED_CAST")
            return ShelfViewModel(repoMgr.repo) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
