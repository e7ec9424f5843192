/*
 * In-memory Client: scores go straight to the level's campaign, achievement progress lives in a
 * map where each id's value only grows, and fetching friend scores or storing savegames does
 * nothing. The achievement map is not written anywhere by this class, so it lasts only as long as
 * the instance.
 */
package com.hg.viking.highscores;

import android.content.Context;

import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Statistics;

import java.util.HashMap;
import java.util.Map;

public class LocalStorageClient implements HighscoreHandler.Client
{
    private Map<Integer,Float> achievements = new HashMap<Integer,Float>();

    @Override
    public void init(Context context)
    {
    }

    @Override
    public void postScore(LevelConfiguration levelConfiguration, Statistics result) {
        levelConfiguration.campaign.updateLevelScore(levelConfiguration.index, result.score, result.stars);
    }

    @Override
    public float getAchievementProgress(int achievementId)
    {
        Float f = achievements.get(achievementId);
        return f != null ? f : 0;
    }

    @Override
    public void updateAchievementProgress(int achievementID, float progress)
    {
        Float currentProgress = achievements.get(achievementID);
        // Lower or equal progress is ignored, e.g. after storing 0.5, an update to 0.3 keeps 0.5.
        if(currentProgress == null || currentProgress < progress)
        {
            achievements.put(achievementID, progress);
        }
    }

    @Override
    public void unlockAchievement(int achievementID)
    {
        // Unlocking stores progress 1, the exact value HighscoreHandler.isAchievementUnlocked
        // tests for.
        updateAchievementProgress(achievementID, 1);
    }

    @Override
    public void fetchFriendsScores(LevelConfiguration levelConfiguration, Map<String, Integer> scores)
    {
    }

    @Override
    public void storeSavegameFile(String identifier, byte[] data)
    {
    }
}
