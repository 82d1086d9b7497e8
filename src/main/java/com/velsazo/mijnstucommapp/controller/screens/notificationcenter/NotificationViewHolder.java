/*
 * Binds one notification card in a recycler list and drives its tap, expand and swipe behaviour.
 * bind stores the notification and fills the views. It then watches the next layout of the title
 * and description to learn whether each runs past three lines. A tap on the card body animates
 * maxLines between three and an estimated full line count and flips the chevron. A swipe callback
 * calls onSwipeStateChanged, which shows the delete or read background behind the foreground,
 * fades it by swipe distance and moves the delete icon. Global layout listeners keep the swipe
 * width and the background heights in step with the measured views.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.text.Layout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velsazo.mijnstucommapp.models.notifications.Notification;
import com.velsazo.rocwestbrabant.R;

import app.binding.NotificationCenterCardBinding;

import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;

import notification.NotificationType;

import androidx.core.text.HtmlCompat;

import org.joda.time.DateTime;

public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView titleView;
    private final TextView descriptionView;
    private final TextView dateView;
    private final TextView typeView;
    public final View typeContainer;
    public final View typeLinkIcon;
    private final ImageView readIndicator;
    private final ImageView chevronIcon;
    public final View foregroundView;
    private final ImageView deleteIcon;
    private final View backgroundReadContainer;
    private final View backgroundDeleteContainer;
    private final NotificationCenterViewModel viewModel;
    private Notification notification;
    private final NotificationCenterCardBinding binding;
    /**
     * Base right margin of the delete icon in pixels; the swipe offset is added on top of it, so
     * each margin change starts from the same base.
     */
    private final int deleteIconMarginRight;
    /**
     * Icon width plus both margins, set by the layout listener; stays 0 until the icon has a
     * width, and the left-swipe code checks for 0 before using it.
     */
    private int swipeDeleteWidth;
    private boolean descriptionEllipsized = false;
    private boolean descriptionExpanded = false;
    private boolean titleEllipsized = false;
    private boolean titleExpanded = false;
    /**
     * Estimated full line counts from the last layout, used as the maxLines target when expanding;
     * collapsing always returns to 3.
     */
    private int titleCollapsedLines;
    private int descriptionCollapsedLines;
    /**
     * Kept so that hideBackgrounds adds the height listener only once, although it runs on every
     * bind and after every expand animation.
     */
    private ViewTreeObserver.OnGlobalLayoutListener backgroundHeightListener;

    public NotificationViewHolder(NotificationCenterCardBinding cardBinding, NotificationCenterViewModel viewModel) {
        super(cardBinding.getRoot());
        cardBinding.setViewModel(viewModel);
        binding = cardBinding;
        this.viewModel = viewModel;
        titleView = cardBinding.getRoot().findViewById(R.id.tv_notification_title);
        descriptionView = cardBinding.getRoot().findViewById(R.id.tv_notification_message);
        dateView = cardBinding.getRoot().findViewById(R.id.tv_notification_date_received);
        typeView = cardBinding.getRoot().findViewById(R.id.tv_notification_type);
        typeContainer = cardBinding.getRoot().findViewById(R.id.notification_type_container);
        typeLinkIcon = cardBinding.getRoot().findViewById(R.id.tv_notification_type_link_icon);
        readIndicator = cardBinding.getRoot().findViewById(R.id.notification_center_card_read_indication_icon);
        chevronIcon = cardBinding.getRoot().findViewById(R.id.notification_center_card_chevron_icon);
        foregroundView = cardBinding.getRoot().findViewById(R.id.notification_center_card_foreground);
        deleteIcon = cardBinding.getRoot().findViewById(R.id.notification_center_card_icon_delete);
        backgroundReadContainer = cardBinding.getRoot().findViewById(R.id.notification_center_card_background_read_container);
        backgroundDeleteContainer = cardBinding.getRoot().findViewById(R.id.notification_center_card_background_delete_container);

        deleteIconMarginRight = deleteIcon.getResources().getDimensionPixelSize(R.dimen.swipe_delete_icon_margin_right);

        // Taps on the card body expand or collapse it, taps on the type label navigate; onClick
        // tells them apart by view id.
        foregroundView.setOnClickListener(this);
        typeContainer.setOnClickListener(this);

        // The width listener must be in place before any swipe, as swipeDeleteWidth stays 0 until
        // it has run.
        initDeleteWidthListener();
        hideBackgrounds();
    }

    /**
     * Hides both swipe backgrounds. A layout listener, added once, sizes them to the foreground
     * height on later layouts, so they still cover the whole card after it grows.
     */
    private void hideBackgrounds() {
        backgroundDeleteContainer.setVisibility(View.GONE);
        backgroundReadContainer.setVisibility(View.GONE);

        final ViewTreeObserver viewTreeObserver = foregroundView.getViewTreeObserver();
        if (viewTreeObserver.isAlive() && backgroundHeightListener == null) {
            backgroundHeightListener = () -> syncBackgroundHeight();
            viewTreeObserver.addOnGlobalLayoutListener(backgroundHeightListener);
        }
    }

    private void updateDeleteIconMargin(float dX) {
        // With swipeDeleteWidth 120 and dX -200 the offset is 40, so the right margin grows by 40:
        // the icon moves left by half of the distance swiped past the full width. It is only
        // called when dX is past -swipeDeleteWidth, so the offset is positive.
        int offset = (int) ((Math.abs(dX) - swipeDeleteWidth) / 2.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, deleteIconMarginRight + offset, params.bottomMargin);
        deleteIcon.setLayoutParams(params);
    }

    private void setBackgroundAlpha(float dX) {
        // Opacity grows with swipe distance: dX -60 against a width of 120 gives 0.5, and a swipe
        // of the full width gives 1.
        float alpha = Math.abs(dX / swipeDeleteWidth);
        backgroundDeleteContainer.setAlpha(alpha);
        backgroundReadContainer.setAlpha(alpha);
    }

    private void bindNotification(Notification notification) {
        if (notification == null) return;

        // A recycled holder may still show a flipped chevron from an expanded card, so it is
        // turned back to match the collapsed state set below.
        if (chevronIcon.getVisibility() == View.VISIBLE) {
            chevronIcon.animate().rotation(0f).start();
        }

        // Back to the collapsed three lines; observeTitleLayout later checks the text against this
        // limit.
        titleView.setMaxLines(3);
        titleView.setText(notification.getTitle());

        descriptionView.setMaxLines(3);
        // The description is HTML; mode 0 is the legacy parsing mode.
        descriptionView.setText(HtmlCompat.fromHtml(notification.getDescription(), 0));

        // The trigger date is read as UTC and shown as a days-ago text relative to now.
        DateTime triggerDate = DateTimeUtils.parseDateTimeUtc(notification.getTriggerDate());
        dateView.setText(DateTimeStringUtils.getDaysAgoString(triggerDate, dateView.getContext()));

        if (notification.getType() != null) {
            boolean isAnnouncement = notification.getType().getId() == NotificationType.ANNOUNCEMENT.getId();

            // Announcements get grey type text and no link icon, other types the link colour and icon.
            if (isAnnouncement) {
                typeLinkIcon.setVisibility(View.GONE);
                typeView.setTextColor(typeView.getResources().getColor(R.color.gray_text_color));
            } else {
                typeLinkIcon.setVisibility(View.VISIBLE);
                typeView.setTextColor(typeView.getResources().getColor(R.color.notification_center_type_link));
            }

            typeView.setText(notification.getType().getName());
        }

        // Unread shows the indicator; INVISIBLE keeps its space, so the row does not shift once
        // the notification is read.
        readIndicator.setVisibility(notification.getRead() ? View.INVISIBLE : View.VISIBLE);
    }

    private void toggleChevron() {
        // Any angle other than exactly 0 turns back to 0, so the chevron alternates between 0 and
        // 180 on each tap.
        float targetAngle = chevronIcon.getRotation() == 0f ? 180f : 0f;
        chevronIcon.animate()
                .rotation(targetAngle)
                .setDuration(500)
                .start();
    }

    /**
     * Animates the maxLines of a TextView from the current value to the target value.
     */
    private void animateMaxLines(TextView targetView, int targetLines) {
        // Only an end value is given, so the animator reads the start from getMaxLines and calls
        // setMaxLines on each frame.
        ObjectAnimator animator = ObjectAnimator.ofInt(targetView, "maxLines", targetLines);
        // When the height change ends, hideBackgrounds hides the swipe backgrounds; its layout
        // listener then sizes them to the new card height.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) { hideBackgrounds(); }
        });
        animator.setDuration(200).start();
    }

    private void initDeleteWidthListener() {
        // The margin is read once here; the listener is never removed, so it runs on every global
        // layout of the tree.
        int marginRight = (int) deleteIcon.getResources().getDimension(R.dimen.swipe_delete_icon_margin_right);

        final ViewTreeObserver viewTreeObserver = backgroundDeleteContainer.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(() -> updateSwipeWidth(marginRight));
        }
    }

    private static int estimateLineCount(TextView textView) {
        // The width of one 'w' stands for an average character: a 300 px view with a 10 px 'w'
        // gives 30 characters per line, and 95 characters then give 3 lines.
        float textWidth = textView.getPaint().measureText("w");
        int charsPerLine = Math.round(textView.getWidth() / textWidth);
        int totalChars = textView.getText().toString().length();
        // Integer division drops a partial last line; a view that has no width yet gives 0
        // characters per line and so 0 lines.
        return charsPerLine == 0 ? 0 : totalChars / charsPerLine;
    }

    /**
     * Returns true if the text runs past three lines or the third line is ellipsized.
     */
    private static boolean isTextEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int displayedLines = layout.getLineCount();
            if (displayedLines > 3) {
                return true;
            }
            if (displayedLines == 3) {
                // Index 2 is the third line; any ellipsized character there means the text is cut
                // off.
                return layout.getEllipsisCount(2) > 0;
            }
        }
        return false;
    }

    /**
     * Observes the descriptionView's next layout, asked for here, and there estimates
     * the line count and checks whether the text is ellipsized. When text is ellipsized,
     * the chevron is shown and the ViewHolder is marked as not recyclable. When not ellipsized,
     * the ViewHolder is marked as recyclable.
     */
    private void observeDescriptionLayout() {
        View.OnLayoutChangeListener descriptionLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The next layout, also one of the same height, is that of the new text. The
                // listener then removes itself, so it runs once per bind.
                descriptionCollapsedLines = estimateLineCount(descriptionView);
                descriptionEllipsized = isTextEllipsized(descriptionView);
                setIsRecyclable(!descriptionEllipsized);
                chevronIcon.setVisibility(descriptionEllipsized ? View.VISIBLE : View.INVISIBLE);
                descriptionView.removeOnLayoutChangeListener(this);
            }
        };
        descriptionView.addOnLayoutChangeListener(descriptionLayoutListener);
        descriptionView.requestLayout();
    }

    /**
     * Observes the titleView's next layout, asked for here, and there estimates
     * the line count and checks whether the text is ellipsized.
     * Sets {@link #titleEllipsized} accordingly.
     */
    private void observeTitleLayout() {
        View.OnLayoutChangeListener titleLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Unlike the description result, the title result changes neither the chevron nor
                // whether the holder can be recycled.
                titleCollapsedLines = estimateLineCount(titleView);
                titleEllipsized = isTextEllipsized(titleView);
                titleView.removeOnLayoutChangeListener(this);
            }
        };
        titleView.addOnLayoutChangeListener(titleLayoutListener);
        titleView.requestLayout();
    }

    private void updateSwipeWidth(int marginRight) {
        // A width of 0 means the icon is not measured yet, and the previous swipe width is kept.
        int resolvedWidth = deleteIcon.getWidth();
        if (resolvedWidth > 0) {
            // With a 48 px icon and a 36 px margin the swipe width is 120.
            swipeDeleteWidth = resolvedWidth + (2 * marginRight);
        }
    }

    private void syncBackgroundHeight() {
        int foregroundHeight = foregroundView.getHeight();
        // A height of 0 before the first layout is skipped, so the backgrounds are not shrunk to
        // nothing.
        if (foregroundHeight > 0) {
            backgroundDeleteContainer.getLayoutParams().height = foregroundHeight;
            backgroundReadContainer.getLayoutParams().height = foregroundHeight;
        }
    }

    public void setRead(boolean isRead) {
        // Needs bind to have run first, as it writes to the stored notification.
        notification.setRead(isRead);
        updateReadIndicator(isRead);
    }

    @Override
    public void onClick(View view) {
        // The type label opens the notification's content unless it has no type; it never toggles
        // expansion.
        if (view.getId() == R.id.notification_type_container) {
            if (notification.getType() != null) {
                viewModel.navigateToContent(notification.getType().getId(), notification.getContentItemId());
            }
            return;
        }

        // The chevron flips on every body tap; each text below only changes when its layout showed
        // it cut off.
        toggleChevron();

        if (descriptionEllipsized) {
            // Collapsed goes to the estimated full count and expanded goes back to 3: a 7-line
            // estimate animates 3 to 7, and the next tap 7 to 3.
            int targetLines = descriptionExpanded ? 3 : descriptionCollapsedLines;
            animateMaxLines(descriptionView, targetLines);
            descriptionExpanded = !descriptionExpanded;
        }

        if (titleEllipsized) {
            int targetLines = titleExpanded ? 3 : titleCollapsedLines;
            animateMaxLines(titleView, targetLines);
            titleExpanded = !titleExpanded;
        }
    }

    public Notification getNotification() {
        return notification;
    }

    public void bind(Notification notification) {
        // The overlay is cleared on every bind, so a reused card does not carry it over.
        binding.cardOverlay.setVisibility(View.INVISIBLE);
        this.notification = notification;
        binding.setNotification(notification);
        // The title and description start collapsed on every bind.
        descriptionExpanded = false;
        titleExpanded = false;
        bindNotification(notification);

        // Hides both swipe backgrounds, so neither stays visible from the card's last use.
        hideBackgrounds();
        // Once laid out, measure the title and description to decide whether they can expand.
        observeDescriptionLayout();
        observeTitleLayout();
    }

    public void updateReadIndicator(boolean isRead) {
        readIndicator.setVisibility(isRead ? View.INVISIBLE : View.VISIBLE);
        // The content description is rebuilt from the view model, so screen readers hear the new
        // read state; executePendingBindings applies the binding now instead of on the next frame.
        foregroundView.setContentDescription(viewModel.buildContentDescription(notification));
        binding.executePendingBindings();
    }

    public void onSwipeStateChanged(NotificationSwipeCallback.SwipeDirection direction, float dX) {
        switch (direction) {
            case LEFT:
                viewModel.showRefreshIndicator();
                backgroundReadContainer.setVisibility(View.GONE);
                backgroundDeleteContainer.setVisibility(View.VISIBLE);
                // The icon only moves once the swipe passes the full width, and only once that
                // width is known.
                if (dX < -swipeDeleteWidth && swipeDeleteWidth > 0) {
                    updateDeleteIconMargin(dX);
                }
                setBackgroundAlpha(dX);
                break;
            case RIGHT:
                viewModel.showRefreshIndicator();
                backgroundReadContainer.setVisibility(View.VISIBLE);
                backgroundDeleteContainer.setVisibility(View.GONE);
                setBackgroundAlpha(dX);
                break;
            case RESET_TO_CENTER:
                // Back at rest, the refresh indicator shown during the swipe is hidden and both
                // backgrounds go away.
                viewModel.hideRefreshIndicator();
                backgroundReadContainer.setVisibility(View.GONE);
                backgroundDeleteContainer.setVisibility(View.GONE);
                break;
        }
    }
}
