/*
 * Static hub that passes scores, achievement progress and savegame uploads on to every registered
 * Client, and init registers a LocalStorageClient. Achievement progress is read as the maximum
 * over an offline cache and all clients. Updates below 1 that may be delayed go into the cache
 * instead of to the clients. Savegame names are queued by requestCloudSync and, like cached
 * progress, are pushed to the clients only when publishCache runs. loadSaveGame reverses the save
 * path by feeding bytes into the campaign named after the "campaign_" prefix.
 */
package com.hg.viking.highscores;

import android.content.Context;
import android.util.Log;

import com.hg.viking.game.Campaign;
import com.hg.viking.game.Campaigns;
import com.hg.viking.game.LevelConfiguration;
import com.hg.viking.game.Statistics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HighscoreHandler
{
    /**
     * The rest of an identifier after this prefix is looked up as a campaign name.
     */
    public static final String SAVEGAME_PREFIX_CAMPAIGN = "campaign_";

	/**
	 * Progress held back by delayed updates until publishCache forwards it; a later delayed value
	 * for the same id overwrites the earlier one.
	 */
	static HashMap<Integer, Float > offlineAchievementCache = new HashMap<Integer, Float>();
    static ArrayList<Client> clients = new ArrayList<Client>();
    /**
     * Ordered queue of savegame identifiers awaiting upload, kept free of duplicates by
     * requestCloudSync.
     */
    static ArrayList<String> requestCloudSync = new ArrayList<String>();

    public interface Client
    {
        public void init(Context context);
        public void postScore(LevelConfiguration level, Statistics result);
        public void fetchFriendsScores(LevelConfiguration level, Map<String, Integer> scores);
        public float getAchievementProgress(int achievementID);
        public void unlockAchievement(int achievementID);
        public void updateAchievementProgress(int achievementID, float progress);
        public void storeSavegameFile(String identifier, byte[] data);
    }

	/**
	 * Each call adds another LocalStorageClient, so calling it twice makes every broadcast reach
	 * two clients.
	 */
	public static void init(Context context)
    {
        Client localStorageClient = new LocalStorageClient();
        localStorageClient.init(context);
        clients.add(localStorageClient);
    }

    public static void postScore(LevelConfiguration levelConfiguration, Statistics result)
    {
        for (Client client : clients)
        {
            client.postScore(levelConfiguration, result);
        }
    }

    public static float getAchievementProgress(int achievementId)
    {
		// Starting at 0 means missing data counts as no progress; e.g. cache 0.4 and a client at
		// 0.6 give 0.6.
		float maxProgress = 0.0f;

		if(offlineAchievementCache != null)
        {
			Float percent = offlineAchievementCache.get(achievementId);

			if(percent != null)
            {
                maxProgress = Math.max(maxProgress, percent);
            }
		}

        for (Client client : clients)
        {
            maxProgress = Math.max(maxProgress, client.getAchievementProgress(achievementId));
        }

        return maxProgress;
    }

    public static boolean isAchievementUnlocked(int achievementId)
    {
        // Exact float comparison, so only progress of exactly 1.0 counts as unlocked.
        return getAchievementProgress(achievementId) == 1.0f;
    }

    public static void unlockAchievement(int achievementId)
    {
        for (Client client : clients)
        {
            client.unlockAchievement(achievementId);
        }
    }

    public static void requestFriendScore(LevelConfiguration levelConfiguration, Map<String, Integer> scores)
    {
        for (Client client : clients)
        {
            client.fetchFriendsScores(levelConfiguration, scores);
        }
    }

    /**
     * Add a certain amount to the achievement's percentage.
     * @param achievementId
     * @param add
     */
    public static void addAchievementProgress(int achievementId, float add, float multiple, boolean delayedPost) {
		float newProgress = getAchievementProgress(achievementId) + add;
        // Rounds to the nearest 1/multiple: 0.3 plus 0.034 gives 0.334, times 100 plus 0.5 is
        // 33.9, truncated to 33, giving 0.33. Passing Float.NaN as multiple skips the rounding.
        if (!Float.isNaN(multiple))
            newProgress = (float) ((int)(newProgress * multiple + 0.5f))/multiple;
		updateAchievementProgressInternal(achievementId, newProgress, delayedPost);
	}

	/**
	 * Update achievement progress to a given percentage.
	 * If the passed percentage is less than the existing percentage, the obtained progress will be ignored. 
	 * @param achievementId
	 * @param progress
	 */
	public static void updateAchievementProgress(int achievementId, float progress) {
        float newProgress = Math.max(getAchievementProgress(achievementId), progress);
        updateAchievementProgressInternal(achievementId, newProgress, false);
	}

    private static void updateAchievementProgressInternal(int achievementId, float progress, boolean canBeDelayed)
    {
        // Full completion is never delayed; any other value is cached only when the caller allows
        // a delay.
        if(progress == 1 || !canBeDelayed)
        {
            for (Client client : clients)
            {
                client.updateAchievementProgress(achievementId, progress);
            }
        }
        else
        {
            offlineAchievementCache.put(achievementId, progress);
        }
    }

    public static void requestCloudSync(String fileIdentifier)
    {
        if(!requestCloudSync.contains(fileIdentifier))
        {
            requestCloudSync.add(fileIdentifier);
        }
    }

    /**
     * Loads the passed data, which can be either locally or from the cloud, into the right object.
     *
     */
    public static void loadSaveGame(String identifier, byte[] data)
    {
        try {
            // Identifiers without the prefix, or naming an unknown campaign, load nothing.
            if (identifier.startsWith(SAVEGAME_PREFIX_CAMPAIGN))
            {
                Campaign campaign = Campaigns.getCampaignByName(identifier.substring(SAVEGAME_PREFIX_CAMPAIGN.length()));
                if (campaign != null)
                {
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    campaign.load(in);
                    in.close();
                }
            }
        }
        catch (IOException e)
        {
            Log.e("Save", "Error saving data for " + identifier, e);
        }
    }

	public static void publishCache() {
        for(Map.Entry<Integer,Float> entry : offlineAchievementCache.entrySet())
        {
            // Passing false sends each cached value straight to the clients instead of putting it
            // back into the map that is being iterated.
            updateAchievementProgressInternal(entry.getKey(),entry.getValue(), false);
        }
		offlineAchievementCache.clear();

        while(!requestCloudSync.isEmpty())
        {
            String filename = requestCloudSync.get(0);
            // The entry is removed before saving, so one that throws is dropped and the loop still
            // ends.
            requestCloudSync.remove(0);

            try
            {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bout);

                if (filename.startsWith(SAVEGAME_PREFIX_CAMPAIGN))
                {
                    Campaign campaign = Campaigns.getCampaignByName(filename.substring(SAVEGAME_PREFIX_CAMPAIGN.length()));
                    if (campaign != null) {
                        campaign.save(out);
                    }
                }

                // Closing flushes into bout; when there is no prefix or no matching campaign, an
                // empty array is still sent to the clients.
                out.close();
                byte[] data = bout.toByteArray();

                StringBuffer sb = new StringBuffer();
                for(byte b : data)
                {
                    if(sb.length() > 0) sb.append(" ");
                    sb.append(String.format("%02X", b));
                }

                for (Client client : clients)
                {
                    client.storeSavegameFile(filename, data);
                }
            }
            catch (IOException e)
            {
                Log.e("Save", "Error saving data for " + filename, e);
            }
        }
	}
}
