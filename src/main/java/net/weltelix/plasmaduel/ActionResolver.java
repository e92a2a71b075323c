/*
 * Declares the platform services the game relies on (connectivity, sign-in, scores, achievements,
 * leaderboards, rating, upgrading and ads) so each platform supplies its own implementation.
 */
package net.weltelix.plasmaduel;

public interface ActionResolver {
	boolean isconnected();

	boolean getSignedInGPGS();

	void loginGPGS();

	void signOutGPGS();

	void submitScoreGPGS(int score, int chapter);

	void unlockAchievementGPGS(int achId);

	void getLeaderboardGPGS(int chapter);

	void getAchievementsGPGS();
	
	void rateGame();

	void upgradeGame();
	
	void showAds();

	void hideAds();

	void loadInterstitial();

	void showInterstitial();
}
