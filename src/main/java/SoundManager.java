import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MIDI playback over MMAPI with one player at a time. A failure to play is ignored, so the game
 * runs on phones (and hosts) without an audio line. Sound is held off while the canvas is paused
 * and until a frame passes without setEnabled(false); playMusic turns it back on at once.
 */
class SoundManager
{
  /**
   * The last playMusic call, kept so that a resume after a pause can replay a looping track.
   */
  static String lastTrack;
  static int lastVolume;
  static boolean lastLoop;
  static int lastPriority;
  GameCanvas canvas;
  Player player;
  String track;
  int priority;
  /**
   * 0 is silence, 4 is full volume.
   */
  int volume = 4;
  boolean enabled = true;
  /**
   * Set by setEnabled(false), so the next frame keeps sound off too.
   */
  boolean muteRequested;
  
  SoundManager(GameCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  /**
   * A one-shot effect. It is dropped while sound is off, or while a track of higher priority is
   * playing.
   */
  void playSound(String name, int priority)
  {
    if ((!this.enabled) || ((isPlaying()) && (this.priority > priority))) {
      return;
    }
    play(name, 100, false, priority);
  }
  
  void playMusic(String name, int volume, boolean loop, int priority)
  {
    lastTrack = name;
    lastVolume = volume;
    lastLoop = loop;
    lastPriority = priority;
    this.enabled = true;
    play(name, volume, loop, priority);
  }
  
  /**
   * Leaves the track alone when it is already playing, so moving between the world map and the
   * stage grid does not restart it.
   */
  void switchMusic(String name, int volume, boolean loop, int priority)
  {
    if ((isPlaying()) && (name.equals(this.track))) {
      return;
    }
    playMusic(name, volume, loop, priority);
  }
  
  /**
   * forget also drops the track from the resume memory, so a later resume stays silent.
   */
  void stopMusic(boolean forget)
  {
    if (forget) {
      lastLoop = false;
    }
    close();
  }
  
  void setVolume(int volume)
  {
    this.volume = volume;
    if (volume <= 0) {
      close();
    }
  }
  
  void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    if (!enabled)
    {
      this.muteRequested = true;
      close();
    }
  }
  
  /**
   * Once a frame: sound comes back after a frame without setEnabled(false) unless the canvas is
   * paused, which also stops the track, and a finished effect gives up the player.
   */
  void update()
  {
    this.enabled = (!this.canvas.cs.paused) && (!this.muteRequested);
    this.muteRequested = false;
    if ((this.player != null) && ((this.canvas.cs.paused) || (!isPlaying()))) {
      close();
    }
  }
  
  boolean isPlaying()
  {
    return (this.player != null) && (this.player.getState() == Player.STARTED);
  }
  
  void play(String name, int volume, boolean loop, int priority)
  {
    close();
    if (this.volume <= 0) {
      return;
    }
    try
    {
      this.player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
      this.player.realize();
      if (loop) {
        this.player.setLoopCount(-1);
      }
      VolumeControl control = (VolumeControl)this.player.getControl("VolumeControl");
      if (control != null) {
        control.setLevel(volume * this.volume / 4);
      }
      this.track = name;
      this.priority = priority;
      this.player.start();
    }
    catch (Exception e) {}
  }
  
  void close()
  {
    if (this.player != null) {
      try
      {
        this.player.close();
      }
      catch (Exception e) {}
    }
    this.player = null;
    this.track = null;
  }
}
