/*
 * Keeps one process-wide table from player id to SimulatorPlayer, created lazily under the class
 * lock, so code that holds only an id can reach that player and a snapshot of its listeners.
 */
package com.nokia.mmedia;

import java.util.Hashtable;

import javax.microedition.media.PlayerListener;

public class PlayerTable
{
	
	private static PlayerTable INSTANCE;
	
	private Hashtable hsPlayers = new Hashtable(5);
	
	/**
	 * Synchronized so concurrent first callers cannot each create a separate table.
	 */
	public static synchronized PlayerTable getInstance()
	{
		 if(INSTANCE == null )
		 {
			 INSTANCE = new PlayerTable();
	     }
	     return INSTANCE;
	}
	
	public SimulatorPlayer getPlayer(int playerId)
	{
		Integer objPlayerId = new Integer(playerId);
		
		// Returns null for an id that was never registered.
		return (SimulatorPlayer)hsPlayers.get(objPlayerId);
	}
	
	public PlayerListener[] getPlayerListeners(int playerId)
	{
		SimulatorPlayer player = getPlayer(playerId);
		if(player != null)
		{
			// Copies the listener Vector into a new array, so later changes to the player's
			// listeners do not show up in it; returns null for an unknown id.
			PlayerListener[] ret = new PlayerListener[player.listeners.size()];
			for(int i=0; i<ret.length;i++)
			{
				ret[i] = (PlayerListener)player.listeners.elementAt(i);
			}
			
			return ret;
		}
		
		return null;
	}
	
	public void registerPlayer(SimulatorPlayer player)
	{
		if(player == null)
		{
			return;
		}
		
		Integer id = new Integer(player.getPlayerId());
		
		// A later player with the same id replaces the earlier one; the key is the id at
		// registration time.
		hsPlayers.put(id,player);
	}

}
