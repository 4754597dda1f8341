package com.nokia.phone.sdk.concept.mirrors.mma.media.player;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * StopTimeThread Class - used to run a thread to listen to for a stop event
 */
class StopTimeThread extends Thread
{
    BasicPlayer player;
    
    public StopTimeThread(BasicPlayer player)
    {
        this.player = player;
    }

    public void run()
    {
        // Polls every 250 ms until the player leaves STARTED or its media time reaches the stop
        // time.
        while (player.state == Player.STARTED
                && player.getStopTime() > player.getMediaTime())
        {
            try
            {
                // with a zero duration the loop is left and the stop time is ignored
                if (player.getDuration() != 0L)
                {
                    // Stop-time checks are at best 250 ms late.
                    sleep(250);
                    continue;
                }
            }
            catch (Exception ex)
            {
                player.sendEvent(player.getPlayerId(), PlayerListener.ERROR, ex.getMessage());
                // After an error the loop checks its condition again and keeps polling.
                continue;
            }
            break;
        }

        try
        {
          if (player.state == Player.STARTED)
          {
              player.doStop();
              // Set directly after doStop so listeners see PREFETCHED.
              player.state = Player.PREFETCHED;
          }
          else
          {
              // The player left STARTED before its stop time, so the stop time stays set.
              return;
          }

          // Clears the stop time so the player is not stopped again at the same time on its next
          // start.
          player.stopTime = Long.MAX_VALUE;
          
          if(player.state != Player.CLOSED)
          {
              // Sent once the stop time is reached.
              player.sendEvent(player.getPlayerId(), PlayerListener.STOPPED_AT_TIME, new Long(player.getMediaTime()));
          }
          
        }
        catch (Exception ex)
        {
            player.sendEvent(player.getPlayerId(), PlayerListener.ERROR, ex.getMessage());
            ex.printStackTrace();
        }
    }
}
