package unnamed;

/**
 * Slot look-ups of the squad screen: the role codes of a formation's 11 slots and the position
 * group of a slot, which picks the row's marker (keeper, defence, midfield, attack).
 */
public class Lookup {

    public static int[][] formationSlots = Effects.formations;

    public static boolean isKeeper(int formation, int slot) {
        return Effects.roleOf(formationSlots[formation][slot]) == 0;
    }

    public static boolean isDefender(int formation, int slot) {
        return Effects.roleOf(formationSlots[formation][slot]) == 1;
    }

    public static boolean isMidfielder(int formation, int slot) {
        return Effects.roleOf(formationSlots[formation][slot]) == 2;
    }
}
