package staff;

/**
 * The look of the full staff list: titled groups of members that can be opened.
 */
public interface StaffMemberDisplay extends StaffMemberActions {

    @Override
    default boolean isDisplayingTitle() {
        return true;
    }

    @Override
    default boolean isSelectable() {
        return true;
    }

    @Override
    default boolean isCompact() {
        return false;
    }
}
