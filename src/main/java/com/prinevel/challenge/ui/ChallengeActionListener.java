/*
 * Callbacks reporting a selected resource index and link for a target id, or a loaded URL list
 * with a default index and type.
 */
package com.prinevel.challenge.ui;

import java.util.List;

public interface ChallengeActionListener
{
    public void onActionSelected(int target_id, int resource_index, String link);
    public void onActionsLoaded(int target_id, List<String> resource_urls, int default_resource_index, String type);
}
