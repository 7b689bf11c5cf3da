/*
 * Callbacks that ActivitiesPresenter uses to give ActivitiesFragment a fresh first page, an
 * appended page, or an error message.
 */
package app.activities.list;

import com.prinevel.activities.core.StellarActivities;
import com.prinevel.uikit.widget.list.EndlessListView;

import java.util.List;

public interface ActivitiesView extends EndlessListView {
    void showActivities(List<StellarActivities.Model.Activity> activityList, int totalEntries);
    void showError11(String message);
    void appendActivities(List<StellarActivities.Model.Activity> activityList, int totalEntries);
}
