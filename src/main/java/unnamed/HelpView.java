/*
 * Displays paged, scrollable help or about text on a 240x320 screen, with a title panel and a
 * scroll bar. loadSection must run before draw or handleKey, because it fills pages and derives
 * sectionScreens, sectionLineCounts and pageCount from each string's length. draw turns the global
 * pageIndex into a section and a screen offset within it, then wraps each string at a fixed
 * character count and shifts it by scrollOffset. handleKey only changes pageIndex, selectedIndex
 * and scrollOffset, which the next draw reads. release drops the text and widgets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps one help screen's layout state, shared between loadSection, draw and handleKey.
 */
public final class HelpView {
    /**
     * One inner array per section, each holding its text lines in order; loadSection replaces it
     * and draw reads the section that holds the current screen.
     */
    private String[][] pages = null;

    /**
     * Number of screens each section fills: its wrapped line count divided by linesPerScreen,
     * rounded up.
     */
    private int[] sectionScreens;

    /**
     * Total screens across all sections, the sum of sectionScreens; handleKey wraps pageIndex
     * modulo this value.
     */
    private int pageCount = 0;

    /**
     * Pixel height of one text line, taken from Drawing.fontHeight; it sets both the wrap spacing
     * and the scroll step.
     */
    private int lineHeight;

    /**
     * Fixed at 3200 by loadSection and used only as the numerator of linesPerScreen.
     */
    private int contentHeight;

    /**
     * Lines per screen, contentHeight / lineHeight; for example a 16-pixel font gives 3200 / 16 =
     * 200.
     */
    private int linesPerScreen;

    /**
     * Zero-based screen number across all sections; draw shows it as pageIndex + 1 over pageCount.
     */
    private int pageIndex;

    private String[] introText;

    private String[] operationText;

    private String[] systemText;

    private String[] equipmentText;

    private String[] attributeText;

    private String[] statusText;

    /**
     * Pixel shift added to the text's top y; each scroll step in handleKey changes it by one
     * lineHeight, and paging resets it to 0.
     */
    public int scrollOffset;

    public ListPanel titleBar = null;

    public ScrollBar scrollBar = null;

    /**
     * Number of lines scrolled down, kept from 0 to itemCount - 1 by handleKey and passed to the
     * scroll bar as its position.
     */
    public int selectedIndex;

    /**
     * Upper bound for selectedIndex; draw overwrites it before the scroll bar gets its count.
     */
    public int itemCount;

    /**
     * Wrapped line count per section, in the same units as the lines tally in loadSection.
     */
    public int[] sectionLineCounts;

    /**
     * Loaded the first time the last screen is drawn and reused afterwards.
     */
    private Image buffIcon;

    /**
     * Creates the title panel and scroll bar with fixed bounds; the title image is loaded from a
     * resource path.
     */
    public HelpView(final Game2 game) {
        if (titleBar == null) {
            titleBar = new ListPanel();
            titleBar.setBounds(5, 5, 230, 30);
            titleBar.setTitle(Drawing.loadImage("/res/ui/optitle.png"), 0, 3, 1);
        }
        if (scrollBar == null) {
            scrollBar = new ScrollBar();
            scrollBar.setBounds(230, 38, 275);
        }
    }

    /**
     * Builds the text for the chosen section and precomputes the paging counts; 0 selects the
     * about text, 1 six text groups, 2 four, and other values keep the previous pages.
     */
    public final void loadSection(final int section) {
        // Resets paging so a reload always starts on the first screen.
        pageCount = 0;
        pageIndex = 0;
        // The help arrays are built only for positive section values; about text (section 0) needs
        // none of them.
        if (section > 0) {
            // The first text group is built only for section 1, the only case that uses it.
            if (section == 1) {
                introText = new String[]{"-\u80cc\u666f\u4ecb\u7ecd\u4e4b\u7ae0-",
                        "\u4e5d\u5929\u7384\u73e0\u964d\u4e34\u4e16\u95f4\uff0c\u5929\u4e0b\u90aa\u9b54\u8822\u8822\u6b32\u52a8\u3002",
                        " \u4f17\u90aa\u4e4b\u9996\u7684\u90aa\u83e9\u8428\u4eb2\u4e34\u5367\u864e\u57ce\u6b32\u5c06\u7384\u73e0\u5e26\u8d70\u3002",
                        "\u6000\u6709\u540c\u6837\u76ee\u7684\u7684\u6c34\u754c\u4e4b\u738b\u6c34\u9e92\u9e9f\u4e0e\u4f5b\u95e8\u5927\u5e08\u7075\u667a\u540c\u65f6\u8d76\u5230\u5e76\u5f15\u53d1\u5927\u6218\u3002",
                        "\u7384\u73e0\u7838\u4e2d\u7684\u5c11\u5e74\u5438\u6536\u7384\u73e0\u7075\u529b\u540e\u88ab\u524d\u6765\u76f8\u52a9\u7075\u667a\u7985\u5e08\u7684\u695a\u6e58\u4ed9\u5b97\u9053\u957f\u6551\u8d70\u3002",
                        "\u5341\u4e09\u5e74\u540e\u2014\u2014", "\u5c11\u5e74\u957f\u5927\u6210\u4eba\uff0c\u4ece\u6b64\u4e16\u754c\u4fbf\u56e0\u4ed6\u800c\u6539\u53d8\u3002"};
            }
            operationText = new String[]{"-\u57fa\u672c\u64cd\u4f5c\u4e4b\u7ae0-", "\u884c\u8d70\u754c\u9762\uff1a",
                    "\u201c2\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u3001\u201c8\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u63a7\u5236\u4eba\u7269\u884c\u8d70\u3002",
                    "\u201c\u786e\u5b9a\u952e\u201d\u6216\u201c5\u201d\u952e\u89e6\u53d1\u5bf9\u8bdd\uff0c\u6253\u5f00\u5b9d\u7bb1\uff0c\u7ee7\u7eed\u5bf9\u8bdd\u7b49\u3002",
                    " \u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u6253\u5f00\u5546\u57ce\u3002", "\u6309\u201c#\u201d\u952e\u5728\u4efb\u4f55\u5730\u56fe\u90fd\u80fd\u5207\u6362\u201c\u864e\u795e\u5750\u9a91\u201d\u3002"};
            systemText = new String[]{"-\u7cfb\u7edf\u3001\u6218\u6597\u754c\u9762-",
                    "\u201c2\u201d\u3001\u201c4\u201d\u3001\u201c6\u201d\u3001\u201c8\u201d\u952e\u6216 \u201c\u4e0a\u201d\u3001\u201c\u4e0b\u201d\u3001\u201c\u5de6\u201d\u3001\u201c\u53f3\u201d\u952e\u9009\u62e9\u9700\u8981\u64cd\u4f5c\u7684\u9009\u9879\u3002",
                    "\u5de6\u8f6f\u952e\u3001\u201c5\u201d\u3001\u201c\u786e\u5b9a\u201d\u952e\uff0c\u786e\u5b9a\u9009\u62e9\u3002", "\u53f3\u8f6f\u952e\u8fd4\u56de\u4e0a\u4e00\u5c42\u6216\u9000\u51fa\u9009\u62e9\u3002"};
            equipmentText = new String[]{"-\u88c5\u5907\u5c5e\u6027\u4e4b\u7ae0-", "\u953b\u9020\uff1a",
                    "\uff081\uff09\u5c5e\u6027\u953b\u9020", "\u88c5\u5907\u53ef\u4ee5\u9760\u953b\u9020\u63d0\u9ad8\u57fa\u672c\u5c5e\u6027\uff08\u6bd4\u5982\u653b\u51fb\uff0c\u9632\u5fa1\uff09\uff0c\u6bcf\u4ef6\u88c5\u5907\u53ef\u4ee5\u953b\u9020\u4e94\u6b21\uff0c\u7528\u989c\u8272\u533a\u5206\u3002",
                    "\u6839\u636e\u953b\u9020\u7b49\u7ea7\u6765\u663e\u793a\u88c5\u5907\u989c\u8272\uff0c\u4f9d\u6b21\u4e3a\u767d\u8272\uff08\u953b\u9020\u7b49\u7ea7\u4e3a0\uff09\uff0c\u7eff\u8272\uff0c\u84dd\u8272\uff0c\u7d2b\u8272\uff0c\u6a59\u8272\uff0c\u7ea2\u8272\u3002",
                    "\u953b\u9020\u6b66\u5668\uff1a\u9700\u8981\u94c1\u77ff+\u5b9d\u77f3", "\u953b\u9020\u9632\u5177\uff1a\u9700\u8981\u517d\u76ae+\u5b9d\u77f3", "\uff082\uff09\u7cbe\u534e\u953b\u9020",
                    "\u88c5\u5907\u9664\u4e86\u53ef\u4ee5\u628a\u57fa\u672c\u5c5e\u6027\u953b\u9020\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u5c5e\u6027\u7684\u88c5\u5907\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u6765\u63d0\u9ad8\u524d\u7f00\u52a0\u6210\u3002",
                    "\u953b\u9020\u516c\u5f0f\uff1a\u5e26\u524d\u7f00\u7684\u88c5\u5907+  \u4e0e  \u88c5\u5907\u524d\u7f00\u52a0\u6210\u76f8\u540c\u7b49\u7ea7\u7684\u7cbe\u534e*2",
                    "\u793a\u4f8b\uff1a\uff08\u8654\u8bda\uff09\u94c1\u5251+1 \u4e0e 1\u7ea7\u7cbe\u534e*2 \u953b\u9020\u540e\u4e3a\uff08\u8654\u8bda\uff09\u94c1\u5251+2", "\uff083\uff09\u5957\u88c5\u5408\u6210",
                    "\u5f53\u88c5\u5907\u7684\u524d\u7f00\u52a0\u6210\u523010\u5c31\u4e0d\u80fd\u8fdb\u884c\u7cbe\u534e\u953b\u9020\u4e86\uff0c\u540c\u6837\u5f53\u88c5\u5907\u953b\u9020\u7b49\u7ea7\u4e3a5\u65f6\u88c5\u5907\u4e5f\u4e0d\u80fd\u8fdb\u884c\u953b\u9020\uff0c\u8fd9\u65f6\u5019\u5c31\u53ef\u4ee5\u7528\u4e24\u4e2a\u5143\u7d20\u788e\u7247\u4e0e\u5176\u5408\u6210\u53d8\u6210\u5e26\u6709\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002",
                    "\u5373\u5f53\u88c5\u5907\u7684\u953b\u9020\u7b49\u7ea7\u4e3a5\u5e76\u4e14\u524d\u7f00\u52a0\u6210\u4e3a10\u5c31\u53ef\u4ee5\u8fdb\u884c\u5143\u7d20\u953b\u9020\u4e86\u3002", "\u5408\u6210\uff1a", "\u5c5e\u6027\u953b\u9020\u6750\u6599",
                    "\u52a3\u8d28\u7684\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u51fa\u4e00\u5757\u666e\u901a\u7684\u94c1\u77ff\u3002\u666e\u901a\u94c1\u77ff*3\u53ef\u4ee5\u5408\u6210\u4e00\u5757\u7cbe\u81f4\u7684\u94c1\u77ff\u3002",
                    "\uff08\u517d\u76ae\u3001\u5b9d\u77f3\u4e5f\u662f\u540c\u6837\u5408\u6210\u516c\u5f0f\u3002\uff09", "\u63d0\u793a\uff1a\u6750\u6599\u8d8a\u597d\uff0c\u953b\u9020\u88c5\u5907\u7684\u65f6\u5019\u83b7\u5f97\u7684\u88c5\u5907\u5c5e\u6027\u4e5f\u5c31\u4f1a\u8d8a\u597d\u3002\u4e00\u4ef6\u88c5\u5907\u53ea\u80fd\u953b\u9020\u4e94\u6b21\uff0c\u6240\u4ee5\u4e00\u5b9a\u8981\u8ba4\u771f\u8003\u8651\u4f7f\u7528\u4ec0\u4e48\u54c1\u8d28\u7684\u953b\u9020\u6750\u6599\u3002",
                    "\u7cbe\u534e\u953b\u9020\u6750\u6599\uff1a",
                    "\u5408\u6210\u4e00\u4e2a2\u7ea7\u7cbe\u534e\u9700\u89813\u4e2a1\u7ea7\u7cbe\u534e\uff0c\u540c\u7406\u5176\u4ed6\u7b49\u7ea7\u7684\u7cbe\u534e\uff0c\u7cbe\u534e\u7684\u83b7\u5f97\u9664\u4e86\u53ef\u4ee5\u5408\u6210\u4e4b\u5916\uff0c\u8fd8\u53ef\u4ee5\u5c06\u5e26\u524d\u7f00\u7684\u88c5\u5907\u70bc\u5316\u5f97\u5230\uff0c+1\u7684\u88c5\u5907\u5c31\u80fd\u70bc\u5316\u51fa1\u7ea7\u7cbe\u534e\uff0c+9\u7684\u540c\u7406\u5c31\u662f9\u7ea7\u7cbe\u534e\u3002",
                    "\u524d\u7f00\u5957\u88c5\uff1a",
                    "\u6e38\u620f\u4e2d\u53ef\u4ee5\u83b7\u5f97\u5e26\u7075\u52a8\u3001\u86ee\u6a2a\u3001\u4e13\u6ce8\u3001\u51a5\u60f3\u3001\u8654\u8bda\u3001\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u524d\u7f00\u7684\u88c5\u5907\u3002\u7a7f\u4e0a\u4e00\u5957\u540c\u524d\u7f00\u88c5\u5907\u7684\u8bdd\uff0c\u6548\u679c\u4f1a\u5341\u5206\u60ca\u4eba\uff01",
                    " \u7075\u52a8\u4e4b \u52a0\u8d44\u8d28\u4e0e\u654f\u6377", " \u86ee\u6a2a\u4e4b \u52a0\u6839\u9aa8\u4e0e\u5916\u529f",
                    "\u4e13\u6ce8\u4e4b \u52a0\u5916\u529f\u4e0e\u654f\u6377", "\u51a5\u60f3\u4e4b \u52a0\u7075\u529b\u4e0e\u6839\u9aa8", "\u8654\u8bda\u4e4b \u52a0\u7075\u529b\u4e0e\u654f\u6377",
                    "\u5929\u547d\u3001\u6212\u5f8b\u3001\u6148\u60b2\u3001\u8d2a\u72fc\u3001\u684e\u688f\u3001\u8c1c\u56e2\u5168\u4e3a\u5e26\u7279\u6b8a\u5c5e\u6027\u7684\u5957\u88c5\u3002"};
            attributeText = new String[]{"-\u5c5e\u6027\u4e0e\u6218\u6597\u4e4b\u7ae0-", " \u4eba\u7269\u5c5e\u6027\uff1a",
                    "\u4eba\u7269\u7684\u5c5e\u6027\u5206\u81c2\u529b\u3001\u8eab\u6cd5\u3001\u8d44\u8d28\u3001\u7075\u529b\u3001\u6839\u9aa8\u3002",
                    "\u81ea\u8eab\u80fd\u529b\u4e0e\u6280\u80fd\u7684\u5f3a\u5f31\u5168\u90e8\u7531\u5c5e\u6027\u51b3\u5b9a\uff0c\u6240\u4ee5\u5347\u7ea7\u52a0\u70b9\u662f\u5fc5\u4e0d\u53ef\u5c11\u7684\u6b65\u9aa4\u3002",
                    "\u5176\u4e2d\u81c2\u529b\u4e0e\u653b\u51fb\u6709\u5173\uff0c\u8eab\u6cd5\u51b3\u5b9a\u4e86\u51fa\u624b\u7684\u901f\u5ea6\u548c\u95ea\u907f\u7387\u4e0e\u66b4\u51fb\u7387\uff0c\u8d44\u8d28\u51b3\u5b9a\u4e86\u9632\u5fa1\u548c\u6cd5\u672f\u7684\u4f24\u5bb3\uff0c\u7075\u529b\u51b3\u5b9a\u4e86\u653e\u6cd5\u672f\u7684\u91ca\u653e\u6b21\u6570\u5e76\u51b3\u5b9a\u4e86\u6cd5\u672f\u7684\u4f24\u5bb3\uff0c\u6839\u9aa8\u51b3\u5b9a\u4e86\u4eba\u7269\u7684\u751f\u547d\u503c\u3002",
                    "\u5929\u6c14\uff1a",
                    "\u5728\u4fee\u771f\u4eba\u7684\u4e16\u754c\u4e2d\u6cd5\u672f\u90fd\u662f\u5438\u53d6\u5927\u81ea\u7136\u7684\u80fd\u529b\u6765\u91ca\u653e\u7684\uff0c\u5e76\u4e14\u4e0d\u540c\u95e8\u6d3e\u7684\u6cd5\u672f\u53d6\u4e4b\u4e0d\u540c\u7684\u5143\u7d20\uff0c\u6240\u4ee5\u5f53\u51fa\u73b0\u96e8\u96ea\u5929\u6c14\u65f6\u5019\uff0c\u4e0d\u540c\u7c7b\u578b\u7684\u6280\u80fd\u4f1a\u53d7\u5230\u5f71\u54cd\u3002",
                    "\u602a\u7269\uff1a",
                    "\u4e0d\u5355\u5355\u6cd5\u672f\u6709\u4e0d\u540c\u7684\u5143\u7d20\u7ec4\u6210\uff0c\u81ea\u7136\u754c\u7684\u602a\u7269\u4e5f\u540c\u6837\u6709\u81ea\u5df1\u7684\u5143\u7d20\uff0c\u4e0d\u540c\u7c7b\u578b\u6280\u80fd\u5bf9\u540c\u4e00\u7cfb\u7684\u602a\u7269\u7167\u6210\u7684\u4f24\u5bb3\u4e5f\u4e0d\u540c\uff0c\u81ea\u7136\u7cfb\u6cd5\u672f\u5bf9\u6c34\u7cfb\u602a\u7269\u6709\u52a0\u6210\uff0c\u4f46\u662f\u5bf9\u706b\u7cfb\u7684\u602a\u7269\u4f24\u5bb3\u4f1a\u964d\u4f4e\u8bb8\u591a\u3002",
                    "\u6cd5\u5b9d\uff1a", "\u4e0d\u540c\u4e8e\u5bf9\u88c5\u5907\u7684\u5c5e\u6027\u52a0\u6210\u6548\u679c\uff0c\u6cd5\u5b9d\u8fd8\u4f1a\u5bf9\u6280\u80fd\u7684\u6548\u679c\u7167\u6210\u5f71\u54cd\u3002",
                    "BOSS\u6218\uff1a",
                    "\u4e00\u822cBOSS\u6218\u4e2dBOSS\u90fd\u4f1a\u6709\u4e00\u4e9b\u7279\u6b8a\u9636\u6bb5\uff0c\u9700\u8981\u53c2\u7167\u6218\u6597\u63d0\u793a\u5b89\u6392\u6218\u672f\u624d\u80fd\u591f\u5f88\u597d\u7684\u6218\u80dc\u4ed6\u4eec\u3002"};
            statusText = new String[]{"-\u6218\u6597\u72b6\u6001\u4e4b\u7ae0-",
                    "\u6218\u6597\u754c\u9762\u4e2d\u7684\u72b6\u6001\u680f\u662f\u8bb0\u5f55\u73a9\u5bb6\u548c\u602a\u7269\u8eab\u4e0a\u4e2d\u7684\u72b6\u6001\u3002", " ", "\u4ee5\u4e0a\u56fe\u6807\u6240\u793a\u4f9d\u6b21\u662f\uff1a ",
                    "\u4e2d\u6bd2\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u6d88\u8017\u4e00\u6b21\u751f\u547d\u503c", "\u56de\u84dd\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u7075\u529b\u503c",
                    "\u56de\u8840\uff1a\u8be5\u5355\u4f4d\u6bcf\u56de\u5408\u589e\u52a0\u4e00\u6b21\u751f\u547d\u503c", "\u65e0\u6cd5\u884c\u52a8\uff1a\u8be5\u5355\u4f4d\u672c\u6b21\u884c\u52a8\u53d6\u6d88",
                    "\u7981\u9b54\uff1a\u8be5\u5355\u4f4d\u65e0\u6cd5\u91ca\u653e\u6280\u80fd", "\u51cf\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u964d\u4f4e", "\u52a0\u9632\uff1a\u8be5\u5355\u4f4d\u9632\u5fa1\u589e\u52a0",
                    "\u52a0\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u589e\u52a0", "\u51cf\u653b\uff1a\u8be5\u5355\u4f4d\u653b\u51fb\u51cf\u5c11", "\u52a0\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u589e\u52a0",
                    "\u51cf\u66b4\u51fb\uff1a\u8be5\u5355\u4f4d\u66b4\u51fb\u7387\u51cf\u5c11", "\u52a0\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u589e\u52a0",
                    "\u51cf\u95ea\u907f\uff1a\u8be5\u5355\u4f4d\u95ea\u907f\u7387\u51cf\u5c11", "\u65e0\u654c\uff1a\u8be5\u5355\u4f4d\u5bf9\u6240\u6709\u8d1f\u9762\u72b6\u6001\u548c\u4f24\u5bb3\u514d\u75ab"};
        }
        // Chooses the section list and which title entry is highlighted.
        switch (section) {
        default:
            break;
        case 1:
            pages = (new String[][]{introText, operationText, systemText, equipmentText, attributeText, statusText});
            titleBar.selected = 1;
            break;
        case 2:
            pages = (new String[][]{operationText, systemText, equipmentText, attributeText});
            titleBar.selected = 2;
            break;
        case 0:
            // Splits the shared about text on CRLF and copies it after a title line, so the about
            // screen's first line is the heading.
            final String[] parts = Constants.split(Constants.aboutText, "\r\n");
            final String[] partsWithTitle = new String[parts.length + 1];
            partsWithTitle[0] = "\u6e38\u620f\u5173\u4e8e";
            for (int k = 1; k < partsWithTitle.length; ++k) {
                partsWithTitle[k] = parts[k - 1];
            }
            if (parts == null) {
                pages = (new String[][]{{"\u5173\u4e8e\u6211\u4eec", "\u5e94\u7528\u540d\u79f0:", "xxxx", "  ", " ", " ", "  ", "  ", " ",}});
            } else {
                pages = (new String[][]{partsWithTitle});
            }
            titleBar.selected = 0;
            break;
        }
        // linesPerScreen is derived from this value on the next lines.
        contentHeight = 3200;
        // The width of one wide glyph stands in for every character, so wrapping counts characters
        // rather than measuring them; for example a width of 12 gives 210 / 12 = 17 characters per
        // 210-pixel line.
        final int stringWidth = Drawing.font.stringWidth("\u554a");
        lineHeight = Drawing.fontHeight;
        // Integer division; draw recomputes this count the same way, so both must give the same
        // value for the screen split to match the drawn lines.
        final int charsPerLine = 210 / stringWidth;
        linesPerScreen = contentHeight / lineHeight;
        // Both arrays are sized to the number of sections chosen above.
        sectionScreens = new int[pages.length];
        sectionLineCounts = new int[pages.length];
        // count wrapped lines per section and the screens they fill
        for (int p = 0; p < pages.length; ++p) {
            int lines = 0;
            sectionScreens[p] = 0;
            for (int j = 0; j < pages[p].length; ++j) {
                // Each string takes ceil(length / charsPerLine) lines: with 17 per line, 35 chars
                // give 2 + 1 = 3 lines, 34 give exactly 2, and an empty string adds 0.
                lines += ((pages[p][j].length() % charsPerLine == 0) ? (pages[p][j].length() / charsPerLine) : (pages[p][j].length() / charsPerLine + 1));
                sectionLineCounts[p] += ((pages[p][j].length() % charsPerLine == 0) ? (pages[p][j].length() / charsPerLine) : (pages[p][j].length() / charsPerLine + 1));
            }
            // Runs on every pass, so itemCount ends as the first section's line count until draw
            // changes it.
            itemCount = sectionLineCounts[0];
            // Rounds up the same way: 201 lines with 200 per screen fill 2 screens, and a section
            // whose strings are all empty fills 0.
            sectionScreens[p] += ((lines % linesPerScreen == 0) ? (lines / linesPerScreen) : (lines / linesPerScreen + 1));
            pageCount += sectionScreens[p];
        }
    }

    /**
     * Paints one screen: background, the wrapped text of the current section clipped to the text
     * area, the page counter, the back label, the icon on the last screen, then the title panel
     * and scroll bar.
     */
    public final void draw(final Graphics graphics) {
        Game2.ui.drawBackground(graphics, 0, 0, 240, 320);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(Drawing.font);
        // The top of the text starts 43 pixels down and moves with scrollOffset, which goes
        // negative as the view scrolls down.
        final int y = 43 + scrollOffset;
        int pageStart = 0;
        int pageIdx;
        // find the section that holds the current screen
        for (pageIdx = 0; pageIdx < pages.length; ++pageIdx) {
            // Finds the section holding screen pageIndex, with pageStart left as the number of
            // screens before it. For example, sectionScreens {1,1,2} and pageIndex 2 give running
            // sums 1, 2, 4; the loop stops at section 2 with pageStart 2.
            pageStart += sectionScreens[pageIdx];
            // Stops at the first running sum that exceeds pageIndex, then subtracts that section
            // again so pageStart counts only the screens before it.
            if (pageStart >= pageIndex + 1) {
                pageStart -= sectionScreens[pageIdx];
                break;
            }
        }
        // Clips the text to start two line heights down and end at 280 pixels, so scrolled text
        // does not cover the header or footer.
        graphics.setClip(10, lineHeight * 2, 240, 280 - lineHeight * 2);
        // Screens already used by this section move the text up by whole screen heights; for
        // example the second screen of a section with 200 lines per screen and 16-pixel lines
        // starts 3200 pixels higher.
        int textY = y - (pageIndex - pageStart) * linesPerScreen * lineHeight;
        // Uses the font set just above, so the count depends on that font's glyph width.
        final int charsPerLine = 210 / graphics.getFont().stringWidth("\u4e0a");
        for (int itemIdx = 0; itemIdx < pages[pageIdx].length; ++itemIdx) {
            final String text = pages[pageIdx][itemIdx];
            // Number of extra lines after the first; an exact multiple drops one, so 34 chars at
            // 17 per line draw 2 lines and an empty string draws none.
            int lineCount = text.length() / charsPerLine;
            if (text.length() % charsPerLine == 0) {
                --lineCount;
            }
            for (int lineIdx = 0; lineIdx < lineCount + 1; ++lineIdx) {
                // The end index is clamped to the string length so the last, shorter piece does
                // not overrun.
                graphics.drawString(text.substring(lineIdx * charsPerLine, (text.length() < lineIdx * charsPerLine + charsPerLine) ? text.length() : (lineIdx * charsPerLine + charsPerLine)), 10, textY,
                        0);
                textY += lineHeight;
            }
        }
        // Resets the clip to the full screen so the footer and widgets outside the text area still
        // draw.
        graphics.setClip(0, 0, 240, 320);
        graphics.drawString(pageIndex + 1 + "/" + pageCount, 100, 320 - lineHeight - 5, 0);
        graphics.drawString("\u8fd4\u56de", 210, 310, Graphics.BOTTOM | Graphics.RIGHT);
        // The icon is shown only on the final screen, and not when MenuScreen.state is 3.
        if (pageIndex == pageCount - 1 && MenuScreen.state != 3) {
            if (buffIcon == null) {
                buffIcon = Drawing.loadImage("/res/fight/buffIcon.png");
            }
            // Placed four lines below the title panel's top plus one more line, moving with
            // scrollOffset like the text.
            graphics.drawImage(buffIcon, 10, titleBar.y + lineHeight * 4 + (scrollOffset + lineHeight), 0);
        }
        // Scroll range for handleKey: the value at pageIndex in sectionLineCounts, minus 10.
        itemCount = sectionLineCounts[pageIndex] - 10;
        scrollBar.setCount(itemCount);
        scrollBar.setIndex(selectedIndex);
        scrollBar.setScrollable(true);
        // Painted after the text so the title panel and scroll bar stay on top.
        titleBar.paint(graphics);
        scrollBar.paint(graphics);
    }

    /**
     * Drops the text arrays and widgets and asks for garbage collection; loadSection and draw use
     * titleBar, so this object is not meant to be used after this call.
     */
    public final void release() {
        pages = null;
        sectionScreens = null;
        introText = null;
        operationText = null;
        systemText = null;
        equipmentText = null;
        attributeText = null;
        titleBar = null;
        scrollBar = null;
        System.gc();
    }

    /**
     * Updates scroll or paging state for a key code; returns 1 for key 18 and -1 for every other
     * key.
     */
    public final int handleKey(final int key) {
        switch (key) {
        default:
            break;
        case 13:
            // Scrolls back one line only while selectedIndex is above 0, moving the text down by
            // one lineHeight.
            if (selectedIndex > 0) {
                --selectedIndex;
                scrollOffset += lineHeight;
                break;
            }
            break;
        case 14:
            // Scrolls forward one line only while below itemCount - 1, moving the text up by one
            // lineHeight.
            if (selectedIndex < itemCount - 1) {
                ++selectedIndex;
                scrollOffset -= lineHeight;
                break;
            }
            break;
        case 15:
            selectedIndex = 0;
            // Steps back one screen and wraps: with pageCount 5, screen 0 becomes 5 and then (5 -
            // 1) % 5 = 4.
            if (pageIndex == 0) {
                pageIndex = pageCount;
            }
            pageIndex = (pageIndex - 1) % pageCount;
            scrollOffset = 0;
            break;
        case 16:
            selectedIndex = 0;
            // Steps forward one screen and wraps: with pageCount 5, screen 4 becomes (4 + 1) % 5 =
            // 0.
            pageIndex = (pageIndex + 1) % pageCount;
            scrollOffset = 0;
            break;
        case 18:
            // Clears the scroll state before returning 1, so the next opening starts unscrolled.
            scrollOffset = 0;
            selectedIndex = 0;
            return 1;
        }
        return -1;
    }
}
