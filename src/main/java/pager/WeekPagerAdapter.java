/*
 * Supplies an effectively endless run of month pages to a ViewPager: BASE_POSITION is the current
 * month, and position p shows the month p minus BASE_POSITION months away. Each page is a
 * MonthView built from its position, the shared view model and the lifecycle owner, and the view
 * model is given BASE_POSITION at construction. getPositionForDate goes the other way, from a date
 * to its page.
 */
package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.PagerAdapter;

import com.velsazo.mijnstucommapp.controller.screens.timetable_new.TimetableOverviewViewModel;
import com.velsazo.mijnstucommapp.controller.screens.timetable_new.calendar_manager.MonthView;

import org.joda.time.DateTime;
import org.joda.time.Months;

import app.util.DateTimeUtils;

/**
 * The month pages of the timetable calendar. The middle page is the current month; each page
 * further is one month further.
 */
public class WeekPagerAdapter extends PagerAdapter {
    /**
     * Half of getCount, giving 1000 months, over 83 years, of scroll in each direction.
     */
    private static final int BASE_POSITION = 1000;

    private final Context context;
    private final TimetableOverviewViewModel viewModel;
    private final LifecycleOwner lifecycleOwner;
    private DateTime selectedDate;

    public WeekPagerAdapter(Context context, TimetableOverviewViewModel viewModel, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.viewModel = viewModel;
        this.lifecycleOwner = lifecycleOwner;
        viewModel.setBasePosition(BASE_POSITION);
    }

    public void setSelectedDate(DateTime selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * The page of the month of the date; a null date gives that of the selected date.
     */
    public int getPositionForDate(DateTime date) {
        DateTime target = date != null ? date : selectedDate;
        if (target == null) {
            return BASE_POSITION;
        }
        // Both dates are moved to day 1 before whole months are counted, so e.g. now 20 March and
        // a target of 2 May give 2 months, position 1002.
        return BASE_POSITION + Months.monthsBetween(DateTimeUtils.now().withDayOfMonth(1).toLocalDate(), target.withDayOfMonth(1).toLocalDate()).getMonths();
    }

    @Override
    public int getCount() {
        return BASE_POSITION * 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MonthView page = new MonthView(context, position, viewModel, lifecycleOwner);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are their own keys, so the view must be the very object instantiateItem returned.
        return view == object;
    }
}
