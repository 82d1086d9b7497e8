/*
 * Turns staff members into a flat list of rows kept in two index-aligned lists: the member of each
 * row, null for a title row, and the initial of its group. setSections sorts the groups by initial
 * and setStaffMembers fills one untitled group; each call replaces every row. Rows are plain
 * TextViews built in code, and binding asks StaffMemberActions for the name, avatar and click
 * handling. When the adapter is attached with sticky header and titles on, StickyTitle reads the
 * initials list to paint the current group's initial over the list's top edge.
 */
package app.adapter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import staff.StaffMemberActions;

/**
 * Staff members in groups by initial, in the order of the initials, each group under a title row
 * when the screen displays titles; with a sticky header the title of the group at the top stays there.
 */
public class StaffMemberAdapter extends RecyclerView.Adapter<StaffMemberAdapter.RowHolder> {
    /**
     * View types; getItemViewType picks TITLE for the null entries in members.
     */
    private static final int TITLE = 0;
    private static final int MEMBER = 1;

    /**
     * Its flags are read when rows are built, created or bound, so a changed flag only shows after
     * the matching step runs again.
     */
    private final StaffMemberActions actions;
    /** Per row: the member, or null for a title row. */
    private final List<StaffMember> members = new ArrayList<>();
    /** Per row: the initial of its group. */
    private final List<Character> initials = new ArrayList<>();
    /**
     * Zero means no height was set, and StickyTitle then falls back to the first row's height.
     */
    private int headerHeight;

    public StaffMemberAdapter(StaffMemberActions actions, LifecycleOwner owner) {
        this.actions = actions;
    }

    /**
     * The height of the list the rows are shown in; the sticky title is drawn within it.
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setSections(Map<Character, List<StaffMember>> sections) {
        // Both lists are cleared and filled together so members.size() always equals
        // initials.size(); onBindViewHolder and StickyTitle index both with the same position.
        members.clear();
        initials.clear();
        // The TreeMap copy orders groups by char value, so upper case sorts before lower case:
        // keys 'b', 'Z', 'A' give 'A', 'Z', 'b'. A null map or a null key throws
        // NullPointerException here; an empty map leaves no rows.
        for (Map.Entry<Character, List<StaffMember>> section : new TreeMap<>(sections).entrySet()) {
            if (actions.isDisplayingTitle()) {
                // With titles, {'B': [b1], 'A': [a1, a2]} becomes members [null, a1, a2, null, b1]
                // and initials ['A', 'A', 'A', 'B', 'B'].
                members.add(null);
                initials.add(section.getKey());
            }
            for (StaffMember member : section.getValue()) {
                members.add(member);
                initials.add(section.getKey());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * One group without a title.
     */
    public void setStaffMembers(List<StaffMember> staffMembers) {
        members.clear();
        initials.clear();
        members.addAll(staffMembers);
        // Every row gets a space as its initial, and no null entry is added, so there are no title
        // rows and a sticky title would show a blank.
        for (StaffMember ignored : staffMembers) initials.add(' ');
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
        return members.get(position) == null ? TITLE : MEMBER;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        float density = parent.getResources().getDisplayMetrics().density;
        // dp to px: at density 2.0 a compact row gets 8px top and bottom padding, a normal one
        // 24px, and 32px at each side. Recycled holders keep the padding set at creation.
        int padding = (int) ((actions.isCompact() ? 4 : 12) * density);
        row.setPadding((int) (16 * density), padding, (int) (16 * density), padding);
        row.setCompoundDrawablePadding((int) (12 * density));
        if (viewType == TITLE) {
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            // The one-argument setTextSize is in sp; title rows keep the default size and are bold
            // instead.
            row.setTextSize(16);
        }
        return new RowHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        StaffMember member = members.get(position);
        if (member == null) {
            holder.text.setText(String.valueOf(initials.get(position)));
            return;
        }
        String name = actions.getDisplayName(member);
        // With the flag on, a display name N and abbreviation ABC show as "N (ABC)"; a null or
        // empty abbreviation adds nothing.
        if (actions.isAbbreviationShown() && member.getAbbreviation() != null && !member.getAbbreviation().isEmpty()) {
            name += " (" + member.getAbbreviation() + ")";
        }
        holder.text.setText(name);
        android.graphics.drawable.Drawable avatar = actions.getAvatar(member);
        // setCompoundDrawables draws a drawable at its current bounds, so the avatar is sized to a
        // 40dp square first. Passing a null avatar below also clears the one a recycled row
        // showed.
        if (avatar != null) {
            int size = (int) (40 * holder.text.getResources().getDisplayMetrics().density);
            avatar.setBounds(0, 0, size, size);
        }
        holder.text.setCompoundDrawables(avatar, null, null, null);
        // A holder may be reused from a selectable row, so the listener is cleared too;
        // setOnClickListener makes the view clickable even with null, so setClickable(false) must
        // come after it.
        if (actions.isSelectable()) {
            holder.text.setOnClickListener(v -> actions.onStaffMemberClicked(member));
        } else {
            holder.text.setOnClickListener(null);
            holder.text.setClickable(false);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Both flags are checked once, at attach time; the decoration is not added or removed when
        // they change later.
        if (actions.isStickyHeader() && actions.isDisplayingTitle()) {
            recyclerView.addItemDecoration(new StickyTitle());
        }
    }

    /**
     * Draws the title of the group of the first visible row over the top of the list.
     */
    private class StickyTitle extends RecyclerView.ItemDecoration {
        /**
         * Both paints are made once per decoration and only recoloured in onDrawOver, which runs
         * on every frame.
         */
        private final Paint background = new Paint();
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildCount() == 0) return;
            // NO_POSITION comes back for a child with no bound position, and the size check guards
            // against rows removed by a newer setSections.
            int position = parent.getChildAdapterPosition(parent.getChildAt(0));
            if (position == RecyclerView.NO_POSITION || position >= initials.size()) return;
            // Safe because onCreateViewHolder only makes TextViews.
            TextView first = (TextView) parent.getChildAt(0);
            // The strip is the first row's height, capped by headerHeight when that is set: first
            // row 96px and headerHeight 60 give 60; headerHeight 0 gives 96.
            float height = Math.min(first.getHeight(), headerHeight > 0 ? headerHeight : first.getHeight());
            background.setColor(android.graphics.Color.WHITE);
            text.setColor(first.getCurrentTextColor());
            text.setTextSize(first.getTextSize());
            text.setFakeBoldText(true);
            canvas.drawRect(0, 0, parent.getWidth(), height, background);
            // The baseline centres the glyphs in the strip, ascent being negative: height 60,
            // ascent -28, descent 8 give 30 - (-20)/2 = 40.
            canvas.drawText(String.valueOf(initials.get(position)), first.getPaddingLeft(), height / 2 - (text.descent() + text.ascent()) / 2, text);
        }
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView text;

        RowHolder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
