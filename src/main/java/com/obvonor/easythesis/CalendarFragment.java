/*
 * Fragment that only inflates calendar_fragment and keeps references to its root view and its
 * CalendarView.
 */
package com.obvonor.easythesis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class CalendarFragment extends Fragment {
    private View view;
    private CalendarView calendarView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the root's layout_ attributes are not resolved against a
        // parent here.
        view = inflater.inflate(R.layout.calendar_fragment, null);
        calendarView = view.findViewById(R.id.calendarView);

        return view;
    }
}
