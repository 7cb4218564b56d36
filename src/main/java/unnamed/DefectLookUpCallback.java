package unnamed;

/**
 * Told by DefectLookUpTask once the defect lookup list is stored (onDataReady) or could not be
 * had (onDataError).
 */
public interface DefectLookUpCallback {
    void onDataReady();

    void onDataError();
}
