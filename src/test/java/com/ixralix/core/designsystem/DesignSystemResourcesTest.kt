/*
 * Renders design-system resources under Robolectric's native graphics mode and samples real
 * pixels: a registry sprite in a Compose Image, and two vector icons tinted red and checked at
 * points in their 24-unit viewport. A third test reaches GameAudio's private SoundPool by
 * reflection and uses its shadow's play record to check that effects play only while audio is
 * resumed and unmuted. Each drawing test idles the main looper before it draws the decor view into
 * a bitmap.
 */
package com.ixralix.core.designsystem

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.SoundPool
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DesignSystemResourcesTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRegistrySpriteShowsInAComposeImage() {
        val gold = SpriteRegistry.drawableForCurrency("gold")
        // The currency lookup and the sprite-name lookup must give the same drawable id.
        assertEquals(gold, SpriteRegistry.idFor("spr_curr_standalone_gold"))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Image(painterResource(gold), null, Modifier.size(100.dp), contentScale = ContentScale.FillBounds)
        }
        // Idling the main looper lets composition and layout run, so the decor view has a size to
        // draw.
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // 100dp in pixels; at density 2.0 the image is 200 px wide and pixel (100, 100) is
        // sampled.
        val size = (100 * activity.resources.displayMetrics.density).toInt()
        val pixel = bitmap.getPixel(size / 2, size / 2)
        // The placeholder for a currency is a gold disc: red over green over blue.
        assertTrue(Color.alpha(pixel) > 0 && Color.red(pixel) > Color.green(pixel) && Color.green(pixel) > Color.blue(pixel))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMoonIsOneCrescentAndTheStoreShowsItsDoor() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Tinting both icons red makes any painted pixel strongly red with little green, which
        // painted() tests for.
        val red = ColorFilter.tint(androidx.compose.ui.graphics.Color.Red)
        activity.setContent {
            Column {
                Image(MmIcons.Moon, null, Modifier.size(96.dp), colorFilter = red)
                Image(MmIcons.Store, null, Modifier.size(96.dp), colorFilter = red)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // One viewport unit in pixels: at density 1.0 it is 4 px, so point (4, 12) samples pixel
        // (16, 48).
        val unit = 96 * activity.resources.displayMetrics.density / 24
        // Points are in the icons' 24-unit viewport; the store is drawn below the moon.
        fun painted(x: Float, y: Float): Boolean {
            val pixel = bitmap.getPixel((x * unit).toInt(), (y * unit).toInt())
            return Color.red(pixel) > 200 && Color.green(pixel) < 60
        }
        assertTrue(painted(4f, 12f))
        assertFalse("inside both circles", painted(14f, 10f))
        assertFalse("the second circle outside the first", painted(22f, 9f))
        // The Column stacks the store icon under the 24-unit-tall moon, so its y values are offset
        // by 24.
        assertTrue(painted(6f, 24f + 16f))
        assertFalse("the door", painted(12f, 24f + 17f))
    }

    @Test
    fun soundEffectsReachSoundPoolOnlyWhileAudible() {
        GameAudio.init(ApplicationProvider.getApplicationContext())
        // The pool is a private field, read by reflection so its Robolectric shadow can be
        // queried.
        val pool = GameAudio::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(GameAudio) as SoundPool
        // GameAudio is process-wide: start from audible settings and a clean play record.
        GameAudio.setSfxMuted(false)
        GameAudio.setSfxVolume(0.8f)
        shadowOf(pool).clearPlayed()
        // Effects played while paused must not reach the pool.
        GameAudio.pauseSfx()
        GameAudio.play(GameAudio.Sfx.PUNCH)
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sfx_punch))

        GameAudio.resumeSfx()
        GameAudio.play(GameAudio.Sfx.PUNCH)
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sfx_punch))

        GameAudio.setSfxMuted(true)
        GameAudio.play(GameAudio.Sfx.HURT)
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sfx_hurt))
        // Leaves GameAudio unmuted and paused for whatever runs next in the process.
        GameAudio.setSfxMuted(false)
        GameAudio.pauseSfx()
    }
}
