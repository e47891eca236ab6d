package Combos;

/**
 * An entry of a combo box or list: its label is shown, its value is what it stands for.
 */
public class ComboItem {
    private String label;
    private Object value;

    public ComboItem(String label, Object value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String toString() {
        return label;
    }
}
