/*
 * Declares platform callbacks for posting a score to a leaderboard and showing it.
 */
package com.pridavik.mydonutshop.callbacks;

import com.cyteRa.actions.PlatformServices;

public interface DonutActionResolver extends PlatformServices{

	public void postScoreToLeaderboard(int score);
	public void showLeaderBoard();
	
}
