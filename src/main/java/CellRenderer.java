/*
 * Declares row, index, size, colour, selection and painting operations for an implementing class
 * to supply, plus the constant MODE with value 2, and holds no state or code of its own. Of its
 * methods, only the four paint and draw methods may throw checked exceptions.
 */
import java.awt.Component;

public interface CellRenderer {
   int MODE = 2;

    void fillRow(int index, int[] values, byte check);

    int clampIndex(int i, int limit);

    void scroll(int value);

    int sizeOf(int value);

    void remove(int value);

    void reset(int value);

    void setSize(int first, int second);

    void setColor(int first, int second);

    void select(int value);

    void paintItem(Component cell, int index, boolean flag, int check) throws Exception;

    void paintFocus(Component component, int index, boolean flag) throws Exception;

    void paintBorder(Component component, int index, boolean flag) throws Exception;

    void drawCell(int first, int second, int third) throws Exception;

    void copyRow(int index, int[] buf);

    int getState(int value);

    void readRow(int index, int[] buf);

    int getOffset(int value);
}
