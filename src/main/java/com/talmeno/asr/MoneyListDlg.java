/*
 * Builds a 3x3 grid of touch buttons, one per entry of Struc.csh_tbl, each showing a background
 * image with the amount formatted by Basis.editMoneyPlus on top. A left press on a button strips
 * the label down to its word characters, loads the result into Action.input and fires
 * Action.panel.innerVoice(13), so the chosen amount is entered as if it had been typed.
 */
package com.talmeno.asr;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// Para tutarlarini dokunmatik ekrandan sectiren pencere.
class MoneyListDlg extends Modal {
    /**
     * The loops use cols for the outer index and rows for the inner one, but the GridLayout is
     * fixed at 3x3, so changing these fields alone does not reshape the grid.
     */
    int cols = 3, rows = 3;
    JPanel area = new JPanel();                                 // alan oluştur

    /**
     * Static, so it is shared by every instance; each construction resets it to -1.
     */
    static int selectedItem = -1;

    void touch(MouseEvent e, int indis) {
        int modifiers = e.getModifiers();
        // 1 << 4 equals InputEvent.BUTTON1_MASK in the legacy modifier bits, so presses with any
        // other button return here.
        if ((modifiers & (1 << 4)) == 0) return;                // sadece sol tik

        String text = ((JButton) (e.getComponent())).getText(),
                money = text.trim().replaceAll("\\W", "");
        Action.input.reset(money);
        Action.panel.innerVoice(13);                            // Enter

    }

    MoneyListDlg(String p, Dimension p1) {
        super(p);
        add(area);
        setFont(GdPos.font40);
        area.setLayout(new GridLayout(3, 3, 0, 0));             // grid ile bileşen ekleyin
        area.setBackground(Color.white);                        // arka plan rengi

        selectedItem = -1;
        int y, x, indis = 0;
        for (y = 0; y < cols; y++)                              // her bir sütun için
        {
            for (x = 0; x < rows; x++)                          // her bir satır için
            {
                // Row-major index: y=1, x=2 gives 1*3+2 = 5. Any index at or beyond csh_tbl.length
                // leaves itemText empty.
                indis = y * rows + x;                           // indis
                String itemText = "";
                if (indis < Struc.csh_tbl.length) itemText = Struc.csh_tbl[indis] + "";

                // Image names are P followed by y and x, for example P12. The uppercase .GIF name
                // is tried first, and the lowercase name is used when it does not exist.
                String fileName = "P" + y + x;
                File file = FmtIo.localFile("gif", fileName + ".GIF");
                if (!file.exists())
                    file = FmtIo.localFile("gif", fileName + ".gif");
                Image img = getToolkit().getImage(file.getAbsolutePath());
                JButton b = new JButton("Sanal Klavye");
                // Each cell is a third of p1 minus one pixel, so a width of 900 gives 299, and the
                // icon is scaled one pixel smaller again.
                Dimension iDim = new Dimension(p1.width / 3 - 1, p1.height / 3 - 1);
                b.setPreferredSize(iDim);
                b.setHorizontalTextPosition(SwingConstants.CENTER);
                b.setVerticalTextPosition(SwingConstants.CENTER);
                b.setBackground(new Color(0xfffFfFDC));
                b.setFont(GdPos.font60);
                ImageIcon im2 = new ImageIcon(img.getScaledInstance(iDim.width - 1, iDim.height - 1, Image.SCALE_SMOOTH));
                b.setIcon(im2);
                b.setSize(p1.width / 3, p1.height / 3);

                b.addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        touch(e, 401);
                    }

                    public void mouseReleased(MouseEvent e) {
                    }
                });
                // Buttons without a table entry keep their placeholder label. If the entry does
                // not parse as a long, the raw text is shown unformatted.
                if (itemText != null && !itemText.trim().equals("")) {
                    String moneyMask = itemText;
                    try {
                        moneyMask = Basis.editMoneyPlus(0, Long.parseLong(itemText));
                    } catch (Exception e) {
                    }
                    b.setText(moneyMask);
                }
                area.add(b);
            }
        }
    }
}
