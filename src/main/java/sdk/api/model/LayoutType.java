package sdk.api.model;

/**
 * The "layout" value that list and detail requests send; the server shapes its answer by it.
 */
public enum LayoutType {
    List("mobile_list"),
    Detail("mobile_detail");

    private final String value;

    LayoutType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
