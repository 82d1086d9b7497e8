package staff;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velsazo.mijnstucommapp.config.ConfigProviderColors;
import com.velsazo.mijnstucommapp.config.ConfigProviderLecturerInfo;
import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;

/**
 * What a list of staff members asks of the screen that shows it: the lecturer settings, whether the
 * initial of each group shows as a title above it, how a member reads and what a tap on one does.
 */
public interface StaffMemberActions {

    ConfigProviderLecturerInfo getLecturerInfoConfig();

    /**
     * Whether each group of the list gets its initial as a title row.
     */
    boolean isDisplayingTitle();

    default boolean isAbbreviationShown() {
        return false;
    }

    /**
     * Whether the title of the group at the top stays in view while the list scrolls.
     */
    default boolean isStickyHeader() {
        return false;
    }

    default boolean isSelectable() {
        return false;
    }

    default void onStaffMemberClicked(StaffMember staffMember) {
    }

    default String getDisplayName(StaffMember staffMember) {
        return staffMember.getFullName();
    }

    /**
     * Compact rows have less room around them.
     */
    default boolean isCompact() {
        return true;
    }

    /**
     * A round picture with the initials, or null when the settings show no pictures.
     */
    default Drawable getAvatar(StaffMember staffMember) {
        if (!getLecturerInfoConfig().shouldLecturerImagesBeShown()) {
            return null;
        }
        String initials = "";
        if (staffMember.getFirstName() != null && !staffMember.getFirstName().trim().isEmpty()) {
            initials += staffMember.getFirstName().trim().charAt(0);
        }
        if (staffMember.getLastName() != null && !staffMember.getLastName().trim().isEmpty()) {
            initials += staffMember.getLastName().trim().charAt(0);
        }
        return TextDrawable.builder().beginConfig().bold().fontSize((int) (16 * Resources.getSystem().getDisplayMetrics().density)).endConfig()
                .buildRound(initials.toUpperCase(), new ConfigProviderColors().getPrimaryColor());
    }
}
