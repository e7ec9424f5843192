package com.hg.viking.game;

/**
 * Collects statistics of a played level.
 */
public class Statistics
{
	protected Rules rules;
	
	public Combo highestCombo;
	public int numberOfCombos;
	public int numberOfCubesInCombos;
	public int score;
	public int maxStars;
	
	/** After finishing the playfield these statistics will be filled too. */
	public int highscore;
	/** The number of cubes that have been lost. */
	public int numberOfCubesLost;
	/** The number of cubes that have been removed. */
	public int numberOfCubesDestructed;
	public int stars;
	public float time;
	
	public Statistics(Rules rules)
	{
		this.rules = rules;
		maxStars = 3;
	}
	
	public void addCombo(Combo combo)
	{
		// The strict comparison keeps the earlier combo when scores are equal.
		if (highestCombo == null || combo.score > highestCombo.score)
		{
			highestCombo = combo;
		}

		numberOfCubesInCombos += combo.count;
		numberOfCombos++;
	}

	public void updateScore(int score)
	{
		this.score = score;
	}
	
	/** After finishing the playfield, the highscore, time and stars values are filled. */
	public void finish()
	{
		// Reads the stored score for this level index from the campaign; call this once play has
		// ended.
		highscore = rules.getConfig().campaign.getLevelScore(
			rules.getConfig().index
			);

		time = rules.getTimeElapsed();
		if(rules.getConfig().hasStars) {
			// Thresholds are checked from the highest down, and a score exactly at a threshold
			// earns that star.
			if(score >= rules.getConfig().star3Score) stars = 3;
			else if(score >= rules.getConfig().star2Score) stars = 2;
			else if(score >= rules.getConfig().star1Score) stars = 1;
			else stars = 0;
		} else {
			stars = 0;
		}
	}
}
