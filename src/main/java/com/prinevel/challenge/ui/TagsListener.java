/*
 * Callback delivering a loaded list of tag strings to its listener.
 */
package com.prinevel.challenge.ui;

import java.util.List;

public interface TagsListener {
    public void onTagsLoaded(List<String> tags);
}
