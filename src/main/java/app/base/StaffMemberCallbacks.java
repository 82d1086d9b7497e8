package app.base;

import com.velsazo.mijnstucommapp.models.staffmembers.StaffMember;

/**
 * What the staff overview does when a member or a tab is chosen.
 */
public interface StaffMemberCallbacks {

    void onStaffMemberClicked(StaffMember staffMember);

    void setSelectedTab(int tab);
}
