package ng.com.epump.truck.adapter;

import android.content.Context;

import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Suggestions for an AutoCompleteTextView: the items that start with what has been typed.
 */
public class AutoSuggestAdapter extends ArrayAdapter<String> {

    public AutoSuggestAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
