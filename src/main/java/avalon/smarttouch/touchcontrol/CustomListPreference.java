/*
 * A list preference that sets its summary to the label of the selected entry each time its row is
 * bound, so the row reflects the current choice.
 */
package avalon.smarttouch.touchcontrol;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

/*
 * extends from ListPreference, override "onBindView" to set summary.
 * */
public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        setSummary(getEntry());
    }

}
