/*
 * A popup ChoiceGroup. create builds a 否/是 pair, and getValue is true only when 是 is selected.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

/**
 * 下拉选择框。
 */
public final class OptionChoice extends ChoiceGroup {

	public OptionChoice(String label, String[] names) {
		super(label, Choice.POPUP, names, null);
	}

	public void setSelectedIndex(int index) {
		// Always selects the item, which in a POPUP group deselects the others.
		setSelectedIndex(index, true);
	}

	/**
	 * 否/是 两项，value 为真时选中“是”。
	 */
	public static OptionChoice create(String label, boolean value) {
		OptionChoice choice = new OptionChoice(label, new String[] { "否", "是" });
		choice.setSelectedIndex(value ? 1 : 0);
		return choice;
	}

	public boolean getValue() {
		return getSelectedIndex() == 1;
	}
}
