/*
 * Signs in a physiotherapist and adds one photo as a data URL through ExApi. It checks that the
 * photo's id is the only one listed and that the same string reads back. Then it deletes the photo
 * and finds the list empty.
 */
package com.garreto.blood.rx

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

/** Exercise photos: a physiotherapist's photo is kept, read back whole, and deleted. */
@RunWith(AndroidJUnit4::class)
class ExercisePhotosTest {
    @get:Rule val rx = RxServer()

    @Test
    fun addReadAndDeleteAPhoto() = runBlocking {
        rx.signIn("physio@example.com")
        val photo = "data:image/jpeg;base64,/9j/4AAQSkZJRgABAQ=="
        val added = ExApi.add(photo)
        assertEquals(listOf(added.id), ExApi.photos().second.map { it.id })
        assertEquals(photo, ExApi.photo(added.id, null, false))
        ExApi.delete(added.id)
        assertTrue(ExApi.photos().second.isEmpty())
    }
}
