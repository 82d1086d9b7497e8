/*
 * Loads paged notifications from the repository into the notifications mediator and runs delete
 * and read-toggle requests, whose results only update loading, error and holder state. Every
 * request's LiveData is added as a source of that mediator, which is how its results are observed.
 * loadNextPage appends a page. A page shorter than 10 items marks the end, and isLoadingMore
 * blocks a second append until one succeeds or fails. Construction fetches the first page and
 * reports the screen as seen, clearing its badge.
 */
package com.velsazo.mijnstucommapp.controller.screens.notificationcenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.badge.Badge;
import app.base.BaseViewModel;
import app.repository.NotificationRepository;
import app.util.DateTimeStringUtils;
import app.util.DateTimeUtils;
import app.util.ResourcesUtil;

import com.velsazo.mijnstucommapp.models.notifications.Notification;
import com.velsazo.rocwestbrabant.R;

import app.livedata.LiveDataUtils;

import java.util.List;

import notification.NotificationType;

import app.resource.ErrorType;
import app.resource.Resource;

public class NotificationCenterViewModel extends BaseViewModel {

    /**
     * The current notification list. Each repository request is also added as a source of this
     * mediator, so its results are observed through it.
     */
    public final MediatorLiveData<List<Notification>> notifications = new MediatorLiveData<>();
    public final MutableLiveData<Boolean> isRefreshing = new MutableLiveData<>();
    /**
     * True from the start of a next-page request until it succeeds or fails. It keeps loadNextPage
     * from starting a second append meanwhile.
     */
    private boolean isLoadingMore = false;
    /**
     * Set when a page returns fewer than 10 items, and cleared at the start of every fetch.
     */
    private boolean hasReachedEnd;

    private final NotificationRepository repository;

    public NotificationCenterViewModel() {
        isRefreshing.setValue(false);

        this.repository = new NotificationRepository();
        fetchNotifications(false, false);

        logScreenView();
    }

    private void requestDelete(int id) {
        isLoading.setValue(true);
        // Only the loading state follows the delete; the adapter has already removed the item from
        // the shown list.
        notifications.addSource(repository.deleteNotification(id), this::handleLoadingState);
    }

    private void handleLoadingState(Resource resource) {
        if (resource==null)return;
        isLoading.setValue(resource.status == ErrorType.LOADING);
    }

    private void handlePageResult(boolean shouldAppend, Resource<List<Notification>> resource) {
        if (resource==null)return;
        // A failed page clears isLoadingMore so reaching the bottom can try again. On success,
        // applyPage clears it.
        isLoading.setValue(resource.status == ErrorType.LOADING);

        if (resource.isSuccess()) applyPage(shouldAppend, resource);
        if (resource.isError()) isLoadingMore = false;
    }

    private void handleReadToggleResult(NotificationViewHolder holder, Notification notification, Resource resource) {
        if (resource == null) return;

        isLoading.setValue(resource.status == ErrorType.LOADING);

        // On completion, the indicator shows the already flipped value. On error, the message is
        // shown and the holder is set to the opposite of that value, which is its state before the
        // swipe.
        if (resource.isCompleted())
            holder.updateReadIndicator(notification.getRead());
        else if (resource.isError()) {
            errorMessage.setValue(R.string.notification_center_update_notification_failed);
            holder.setRead(!notification.getRead());
        }
    }


    private BaseViewModel.EmptyState resolveEmptyState(List<Notification> items, Boolean isConnected) {
        // Decides with isOffline() rather than the connectivity value passed in. Offline with no
        // items gives NO_INTERNET; online with no items gives NO_DATA.
        if (isOffline()) {
            return items==null || items.isEmpty() ? EmptyState.NO_INTERNET : EmptyState.DONT_SHOW;
        } else
            return items==null || items.isEmpty() ? EmptyState.NO_DATA : EmptyState.DONT_SHOW;
    }

    private void fetchNotifications(boolean append, boolean refresh) {
        isLoading.setValue(true);
        // Every fetch, including a refresh from the top, assumes more pages may follow until
        // applyPage sees a short page.
        hasReachedEnd = false;
        notifications.addSource(repository.getNotifications(append, refresh), resource -> handlePageResult(append, resource));
    }

    private void applyPage(boolean shouldAppend, Resource<List<Notification>> resource) {
        // Pages are taken as 10 items long: a page of 7 marks the end so loadNextPage stops, while
        // a page of 10 leaves paging open.
        if (resource.getData().size() < 10)
            hasReachedEnd = true;
        // A first load or a non-append result replaces the list. Appending adds to the current
        // list object and sets that same reference again so observers are notified.
        if (notifications.getValue() == null || !shouldAppend)
            notifications.setValue(resource.getData());
        else {
            List<Notification> tempList = notifications.getValue();
            tempList.addAll(resource.getData());
            notifications.setValue(tempList);
        }
        isLoadingMore = false;
    }

    public String buildContentDescription(Notification notification) {
        // Picks the read or unread format, then fills it with the title, the description and a
        // days-ago text from the UTC trigger date, in that order.
        String format = notification.getRead()
                ? ResourcesUtil.getString(R.string.notification_content_description_read)
                : ResourcesUtil.getString(R.string.notification_content_description_unread);
        var date = DateTimeStringUtils.getDaysAgoString(DateTimeUtils.parseDateTimeUtc(notification.getTriggerDate()), ResourcesUtil.getContext());
        return String.format(format, notification.getTitle(), notification.getDescription(), date);
    }

    public void toggleRead(Notification item, NotificationViewHolder viewHolder) {
        isLoading.setValue(true);
        // Sends the item's current read flag, which the adapter has already flipped.
        notifications.addSource(repository.setNotificationRead(item.getId(), item.getRead()), resource ->
                handleReadToggleResult(viewHolder, item, resource));
    }


    /**
     * Deletes the notification and reloads when the list has become empty.
     */
    public void deleteNotification(int id, boolean listIsEmpty) {
        requestDelete(id);
        // The adapter passes true when the deleted item was the last one. The list is then fetched
        // again from the start with refresh.
        if (listIsEmpty) {
            fetchNotifications(false, true);
        }
    }

    public void loadNextPage() {
        // Does nothing at the end of the list or while an append is in flight; otherwise it
        // requests an append with refresh.
        if (hasReachedEnd) return;
        if (!isLoadingMore) {
            isLoadingMore = true;
            fetchNotifications(true, true);
        }
    }


    public void navigateToContent(Integer contentType, Integer contentItemId) {

        try {
            // Announcements never navigate.
            if (contentType == NotificationType.ANNOUNCEMENT.getId())
                return;


            Integer navigationId = NotificationType.Companion.getDestinationId(contentType);
            // Types the centre shows itself (a push for them opens it) stay here.
            if (navigationId != null && navigationId == R.id.NotificationCenter)
                return;

            var isTalentFeature = contentType == NotificationType.TALENT_FEATURE.getId();

            // A talent feature with an item id goes to the talent detail screen, overriding the
            // looked-up destination. Without an id, the looked-up destination is kept.
            if (isTalentFeature && contentItemId != null)
                navigationId = R.id.TalentDetail;


            navigate(navigationId, false, "content_item_id", contentItemId);
        } catch (Exception e) {
            var errorMessage = "Unable to determine navigation destination. Inspection required. This should never happen!" +
                    " Notification contentItemId: " + contentItemId + " type = " + contentType;
            logger.logError(errorMessage, new IllegalStateException(errorMessage));
        }

    }

    public void logScreenView() {
        repository.refreshNotificationSettings();
        // The server now counts them all seen, so the menu's badge goes.
        getBadgeManager().update(new Badge("notification_center", 0), false);

        analytics.logScreenView(tag, "notification_center");
    }

    public LiveData<BaseViewModel.EmptyState> getEmptyState() {
        return LiveDataUtils.combine(notifications, connectivity, this::resolveEmptyState);
    }

    public void showRefreshIndicator() {
        isRefreshing.setValue(true);
    }

    public void hideRefreshIndicator() {
        isRefreshing.setValue(false);
    }

    @Override
    public void onRetry() {
        // Retrying reloads the first page without refresh.
        fetchNotifications(false, false);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads from the first page and replaces the list.
        isRefreshing.setValue(true);
        fetchNotifications(false, true);
    }

}
