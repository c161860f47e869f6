import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

/**
 * 战斗配置界面：战斗间隔、回合间隔、攻击/宠物技能、加血加蓝档位、按怪数量打怪、怪物选择。
 */
public final class BattleConfigForm extends FormBase {

    private OptionChoice healAfterWinChoice;   // 战后加血档位下拉
    private OptionChoice healInBattleChoice;   // 战中加血档位下拉
    private OptionChoice blueAfterWinChoice;   // 战后加蓝档位下拉
    private OptionChoice petHealChoice;        // 宠物加血档位下拉
    private OptionChoice petBlueChoice;        // 宠物加蓝档位下拉
    private OptionChoice attackSkillChoice;   // 攻击技能下拉
    private OptionChoice petSkillChoice;      // 宠物技能下拉
    private TextField intervalField;
    private OptionChoice attackCountChoice;

    private TextField roundField;
    private ChoiceGroup monsterChoice;

    public BattleConfigForm(Display display, Displayable prev) {
        super("战斗配置", display, prev);
    }

    protected final void buildForm() {
        intervalField = new TextField(
                "战斗间隔(单位毫秒，1秒等于1000毫秒；这个数值越小，表示战斗越快。建议不要调太低，一旦出现第三方提示，将会持续10个小时)",
                String.valueOf(BattleParams.battleIntervalMs), 10, TextField.NUMERIC);
        append(intervalField);

        roundField = new TextField(
                "回合间隔(值为0表示使用随机回合间隔，回合间隔越小越容易出第三方)",
                String.valueOf(BattleParams.roundIntervalMs), 5, TextField.NUMERIC);
        append(roundField);

        int selectedSkillIndex = 0;
        String[] names = new String[BattleSettings.attackSkills.length];
        for (int i = 0; i < names.length; i++) {
            Object[] item = BattleSettings.attackSkills[i];
            if (((Integer)item[0]).intValue() == BattleSettings.selectedAttackSkill) {
                selectedSkillIndex = i;
            }
            names[i] = (String)item[1];
        }
        attackSkillChoice = new OptionChoice("攻击技能", names);
        if (selectedSkillIndex > 0) {
            attackSkillChoice.setSelectedIndex(selectedSkillIndex);
        }
        append(attackSkillChoice);

        if (BattleSettings.petSkills != null) {
            int selectedPetIndex = 0;
            names = new String[BattleSettings.petSkills.length];
            for (int i = 0; i < names.length; i++) {
                Object[] item = BattleSettings.petSkills[i];
                if (((Integer)item[0]).intValue() == BattleSettings.selectedPetSkill) {
                    selectedPetIndex = i;
                }
                names[i] = (String)item[1];
            }
            petSkillChoice = new OptionChoice("宠物技能", names);
            if (selectedPetIndex > 0) {
                petSkillChoice.setSelectedIndex(selectedPetIndex);
            }
        }
        else {
            petSkillChoice = new OptionChoice("宠物技能", new String[]{ "无" });
        }
        append(petSkillChoice);

        healAfterWinChoice = new OptionChoice("战后加血", healLevels);
        if (BattleParams.healAfterWin > 0) {
            healAfterWinChoice.setSelectedIndex(BattleParams.healAfterWin);
        }
        append(healAfterWinChoice);

        healInBattleChoice = new OptionChoice("战中加血", healLevels);
        if (BattleParams.healInBattle > 0) {
            healInBattleChoice.setSelectedIndex(BattleParams.healInBattle);
        }
        append(healInBattleChoice);

        //战后加蓝档位下拉（复用加血档位列表）
        blueAfterWinChoice = new OptionChoice("战后加蓝", healLevels);
        if (BattleParams.blueAfterWin > 0) {
            blueAfterWinChoice.setSelectedIndex(BattleParams.blueAfterWin);
        }
        append(blueAfterWinChoice);

        //宠物加血档位下拉
        petHealChoice = new OptionChoice("宠物加血", healLevels);
        if (BattleParams.petHeal > 0) {
            petHealChoice.setSelectedIndex(BattleParams.petHeal);
        }
        append(petHealChoice);

        //宠物加蓝档位下拉
        petBlueChoice = new OptionChoice("宠物加蓝", healLevels);
        if (BattleParams.petBlue > 0) {
            petBlueChoice.setSelectedIndex(BattleParams.petBlue);
        }
        append(petBlueChoice);

        attackCountChoice = OptionChoice.create("按怪数量打怪(哪只怪数量最多打哪只)", BattleParams.attackCountMode);
        append(attackCountChoice);

        if (!BattleSettings.enemyNames.isEmpty()) {
            names = new String[BattleSettings.enemyNames.size()];
            BattleSettings.enemyNames.copyInto(names);
            monsterChoice = new ChoiceGroup("怪物选择(不选表示攻击所有怪)", Choice.MULTIPLE, names, null);
            boolean[] selected = new boolean[names.length];
            for (int i = 0; i < selected.length; i++) {
                selected[i] = TaskBase.selectedMonsters.contains(names[i]);
            }
            monsterChoice.setSelectedFlags(selected);
        }
        else {
            //地图没有怪物时用下拉框占位
            OptionChoice mc = new OptionChoice("怪物选择", new String[]{"地图没怪"});
            mc.setSelectedIndex(0);
            monsterChoice = mc;
        }
        append(monsterChoice);
    }

    protected final void onSubmit() {
        //攻击技能（OptionChoice 下拉）
        int selectedSkillIndex = attackSkillChoice.getSelectedIndex();
        if (BattleSettings.attackSkills.length > selectedSkillIndex) {
            BattleSettings.selectedAttackSkill = ((Integer)BattleSettings.attackSkills[selectedSkillIndex][0]).intValue();
        }

        //宠物技能（OptionChoice 下拉）
        int petSkillIndex = petSkillChoice.getSelectedIndex();
        if (BattleSettings.petSkills != null && BattleSettings.petSkills.length > petSkillIndex) {
            BattleSettings.selectedPetSkill = ((Integer)BattleSettings.petSkills[petSkillIndex][0]).intValue();
        }

        //回血档位（OptionChoice 下拉，索引直接对应档位）
        BattleParams.healAfterWin = healAfterWinChoice.getSelectedIndex();
        BattleParams.healInBattle = healInBattleChoice.getSelectedIndex();

        //加蓝档位
        BattleParams.blueAfterWin = blueAfterWinChoice.getSelectedIndex();

        //宠物加血/加蓝档位(同 healAfterWin 用 healLevels 索引)
        BattleParams.petHeal = petHealChoice.getSelectedIndex();
        BattleParams.petBlue = petBlueChoice.getSelectedIndex();

        BattleParams.attackCountMode = attackCountChoice.getValue();

        //怪物选择
        TaskBase.selectedMonsters.removeAllElements();
        if (!(monsterChoice instanceof OptionChoice)) {
            boolean[] selected = new boolean[monsterChoice.size()];
            monsterChoice.getSelectedFlags(selected);
            for (int i = 0; i < selected.length; i++) {
                if (selected[i] && i < BattleSettings.enemyNames.size()) {
                    Object name = BattleSettings.enemyNames.elementAt(i);
                    if (!TaskBase.selectedMonsters.contains(name)) TaskBase.selectedMonsters.addElement(name);
                }
            }
        }

        //数值
        try { BattleParams.battleIntervalMs = Integer.parseInt(intervalField.getString().trim()); } catch (Exception e) {}
        if (BattleParams.battleIntervalMs <= 0) BattleParams.battleIntervalMs = 1;
        try { BattleParams.roundIntervalMs = Integer.parseInt(roundField.getString().trim()); } catch (Exception e) {}

        FormBase.next(new BattleParams());
    }

}
