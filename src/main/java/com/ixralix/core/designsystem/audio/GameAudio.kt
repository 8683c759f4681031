/*
 * Plays looping background music through one MediaPlayer and short effects through a SoundPool,
 * keeping volumes and mute flags in StateFlows that are restored from and saved to
 * SharedPreferences. Call init first: until then prefs, soundPool and music are null, so the
 * setters only change the flows and playback calls do nothing. Effects stay silent until
 * resumeSfx, separately from the user's mute. Music starts only on startMusic and follows the mute
 * flag through applyMusicVolume.
 */
package com.ixralix.core.designsystem.audio

import android.content.Context
import android.content.SharedPreferences
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.SoundPool
import com.ixralix.core.designsystem.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlin.random.Random

/**
 * Tema de fundo via [MediaPlayer] (loop, só toca após [startMusic]) e efeitos curtos via
 * [SoundPool]. Use o singleton; inicia o canal de SFX ao chamar [init] (ex.: `Activity.onCreate`).
 */
object GameAudio {
    private const val PREFS_NAME = "minmax_audio_settings"

    enum class Sfx {
        CLICK,
        CLICK_SOFT,
        /** Pool com 3 amostras (sfx_sword_1 a sfx_sword_3) */
        SWORD,
        PUNCH,
        HURT,
        /** Impacto em monstro / ferimento ao inimigo */
        MONSTER_HURT,
        LEVEL_UP,
    }

    private var soundPool: SoundPool? = null

    /** False até [resumeSfx] e após [pauseSfx]. */
    private var sfxAudible: Boolean = false
    /**
     * Each effect maps to one or more SoundPool sample ids, and play picks one at random, so SWORD
     * varies among its three samples.
     */
    private val sfxIds = mutableMapOf<Sfx, MutableList<Int>>()
    private var music: MediaPlayer? = null
    private var prefs: SharedPreferences? = null

    private val _musicVolume = MutableStateFlow(0.6f)
    val musicVolume: StateFlow<Float> = _musicVolume

    private val _sfxVolume = MutableStateFlow(0.8f)
    val sfxVolume: StateFlow<Float> = _sfxVolume

    private val _musicMuted = MutableStateFlow(false)
    val musicMuted: StateFlow<Boolean> = _musicMuted

    private val _sfxMuted = MutableStateFlow(false)
    val sfxMuted: StateFlow<Boolean> = _sfxMuted

    fun init(context: Context) {
        // Makes init run once; a second call keeps the first pool, player and restored settings.
        if (soundPool != null) return
        val app = context.applicationContext

        val p = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _musicVolume.value = p.getFloat("music_volume", 0.6f)
        _sfxVolume.value = p.getFloat("sfx_volume", 0.8f)
        _musicMuted.value = p.getBoolean("music_muted", false)
        _sfxMuted.value = p.getBoolean("sfx_muted", false)
        prefs = p

        val attrs =
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        // Caps simultaneous effects at six streams.
        val pool = SoundPool.Builder().setMaxStreams(6).setAudioAttributes(attrs).build()
        loadSfx(pool, app, Sfx.CLICK, R.raw.sfx_click)
        loadSfx(pool, app, Sfx.CLICK_SOFT, R.raw.sfx_click_soft)
        loadSfx(
            pool,
            app,
            Sfx.SWORD,
            R.raw.sfx_sword_1,
            R.raw.sfx_sword_2,
            R.raw.sfx_sword_3,
        )
        loadSfx(pool, app, Sfx.PUNCH, R.raw.sfx_punch)
        loadSfx(pool, app, Sfx.HURT, R.raw.sfx_hurt)
        loadSfx(pool, app, Sfx.MONSTER_HURT, R.raw.sfx_monster_hurt)
        loadSfx(pool, app, Sfx.LEVEL_UP, R.raw.sfx_level_up)
        soundPool = pool

        // MediaPlayer.create returns null if the resource cannot be prepared; music then stays
        // null and every music call does nothing.
        music =
            MediaPlayer.create(app, R.raw.music_theme)?.apply {
                isLooping = true
            }
        // Applies the restored volume, or 0 when muted, before playback can begin.
        applyMusicVolume()
    }

    private fun loadSfx(pool: SoundPool, app: Context, sfx: Sfx, vararg res: Int) {
        // Keeps one sample id per resource, in the order given; each is loaded with priority 1.
        sfxIds[sfx] = res.map { pool.load(app, it, 1) }.toMutableList()
    }

    fun startMusic() {
        music?.let { m ->
            if (!_musicMuted.value && !m.isPlaying) {
                m.start()
            }
        }
    }

    fun pauseMusic() {
        music?.let { m -> if (m.isPlaying) m.pause() }
    }

    /**
     * Silencia efeitos até [resumeSfx] (ex.: abrir batalha). A música corre à parte ([pauseMusic] / [startMusic]).
     */
    fun pauseSfx() {
        sfxAudible = false
        // autoPause also pauses streams already sounding, while sfxAudible blocks new ones.
        soundPool?.autoPause()
    }

    fun resumeSfx() {
        sfxAudible = true
        soundPool?.autoResume()
    }

    fun play(sfx: Sfx) {
        // Requires the audible flag, no mute and a volume above 0. With volume 0.8 the chosen
        // sample plays at 0.8 on both channels, priority 1, no loop and normal rate.
        if (!sfxAudible) return
        if (_sfxMuted.value) return
        val v = _sfxVolume.value
        if (v <= 0f) return
        sfxIds[sfx]?.takeIf { it.isNotEmpty() }?.let { list ->
            list[Random.nextInt(list.size)].let { id ->
                soundPool?.play(id, v, v, 1, 0, 1f)
            }
        }
    }

    fun playClick() {
        play(Sfx.CLICK)
    }

    /** Nível subiu. Respeita o mute e o volume de SFX. */
    fun playLevelUp() {
        play(Sfx.LEVEL_UP)
    }

    fun setMusicVolume(volume: Float) {
        // Clamped before saving, so 1.4 becomes 1.0 and −0.2 becomes 0.0.
        _musicVolume.value = volume.coerceIn(0f, 1f)
        prefs?.edit()?.putFloat("music_volume", _musicVolume.value)?.apply()
        applyMusicVolume()
    }

    fun setSfxVolume(volume: Float) {
        _sfxVolume.value = volume.coerceIn(0f, 1f)
        prefs?.edit()?.putFloat("sfx_volume", _sfxVolume.value)?.apply()
    }

    fun setMusicMuted(muted: Boolean) {
        _musicMuted.value = muted
        prefs?.edit()?.putBoolean("music_muted", muted)?.apply()
        applyMusicVolume()
        // Muting also pauses the player instead of leaving it running at volume 0.
        if (muted) pauseMusic() else startMusic()
    }

    fun setSfxMuted(muted: Boolean) {
        _sfxMuted.value = muted
        prefs?.edit()?.putBoolean("sfx_muted", muted)?.apply()
    }

    private fun applyMusicVolume() {
        // Muting sends 0 to the player but keeps the stored volume, so unmuting restores it.
        val v = if (_musicMuted.value) 0f else _musicVolume.value
        music?.setVolume(v, v)
    }
}
