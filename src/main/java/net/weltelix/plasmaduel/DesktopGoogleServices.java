/*
 * Desktop ActionResolver: the service methods print their call to standard output, the ad methods
 * do nothing, and both status queries always return false.
 */
package net.weltelix.plasmaduel;

public class DesktopGoogleServices implements ActionResolver {


	@Override
	public void rateGame() {
		System.out.println("DesktopGoogleServices: rateGame()");
	}

	@Override
	public boolean getSignedInGPGS() {
		System.out.println("DesktopGoogleServies: getSignedInGPGS()");
		return false;
	}

	@Override
	public void loginGPGS() {
		System.out.println("DesktopGoogleServies: loginGPGS()");
	}

	@Override
	public void signOutGPGS() {
		System.out.println("DesktopGoogleServies: signOutGPGS()");
	}

	@Override
	public void submitScoreGPGS(int score, int chapter) {
		// Prints both arguments, so a score of 1200 in chapter 3 prints submitScoreGPGS(1200,3).
		System.out.println("DesktopGoogleServies: submitScoreGPGS(" + score
				+ "," + chapter + ")");
	}

	@Override
	public void unlockAchievementGPGS(int achId) {
		System.out
				.println("DesktopGoogleServies: unlockAchievementGPGS(" + achId + ")");
	}

	@Override
	public void getLeaderboardGPGS(int chapter) {
		// The chapter argument is not printed, unlike in submitScoreGPGS.
		System.out.println("DesktopGoogleServies: getLeaderboardGPGS()");
	}

	@Override
	public void getAchievementsGPGS() {
		System.out.println("DesktopGoogleServies: getAchievementsGPGS()");
	}

	@Override
	public void upgradeGame() {
		System.out.println("DesktopGoogleServies: upgradeGame()");
	}

	@Override
	public void showAds() {
		
	}

	@Override
	public void hideAds() {
		
	}

	@Override
	public void loadInterstitial() {
		
	}

	@Override
	public void showInterstitial() {
		
	}

	@Override
	public boolean isconnected() {
		// Returns false without printing anything, unlike getSignedInGPGS.
		return false;
	}
}
