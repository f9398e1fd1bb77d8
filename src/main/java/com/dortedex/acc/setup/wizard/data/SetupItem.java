package com.dortedex.acc.setup.wizard.data;

/**
 * One row of the setup wizard. The title and target activity are fixed, while the description and
 * state are updated as the setup progresses.
 */
public class SetupItem {
    /**
     * Marks an item made with the constructor that takes no request code.
     */
    private static final int NO_ACTIVITY_REQUEST_CODE = -1;
    private final String title;
    private String description;
    private final Class<?> activityToStart;
    private int activityRequestCode;
    private InstallationState installationState;

    public SetupItem(String title, String description, Class<?> activityToStart,
                     InstallationState installationState) {
        this(title, description, activityToStart, NO_ACTIVITY_REQUEST_CODE, installationState);
    }

    /**
     * The request code is stored as given. Only the shorter constructor supplies the -1 marker.
     */
    public SetupItem(String title, String description, Class<?> activityToStart, int activityRequestCode,
                     InstallationState installationState) {
        this.title = title;
        this.description = description;
        this.activityToStart = activityToStart;
        this.activityRequestCode = activityRequestCode;
        this.installationState = installationState;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setInstallationState(InstallationState installationState) {
        this.installationState = installationState;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Class<?> getActivityToStart() {
        return activityToStart;
    }

    public int getActivityRequestCode() {
        return activityRequestCode;
    }

    public InstallationState getInstallationState() {
        return installationState;
    }

    /**
     * The installation state is defined in the enum below. Items can be in any of the
     * following states:
     *
     * START    The user will be informed to press the START button to start the setup procedure.
     * EDIT     The user will be informed to press the EDIT button to change the given setting.
     * DISABLED If the different setup item can't be completed for some reason it will be disabled.
     *          The user will be informed why it is disabled and when it will be enabled.
     */
    public enum InstallationState {
        START(),
        EDIT(),
        DISABLED()
    }
}
