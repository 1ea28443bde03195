/*
 * Runs the title menu as a state machine keyed on the static state field: onEvent(0) loads images
 * and sprites and, unless the menu is already showing, starts a fade (8) that leads to a sound
 * prompt (7) and then to the main menu (1). From the menu, a wrapping cursor and activateItem
 * switch to instructions or help (3, 4), options (5), a level-select sub screen (6) or game start
 * (2), which update hands off. update advances the animations, paint draws by state, and the key
 * and pointer handlers dispatch on state too. Help, options and the sub screen come back through
 * returnToMain, and the options write straight into Game2 flags.
 */
package unnamed;

import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen implements GameScreen {
	private Sprite titleSprite; // 标题精灵
	private Sprite waveSprite; // 波纹精灵
	private Sprite heroSprite; // 英雄精灵
	private Sprite badgeSprite;
	private Image textImage;
	private Image backgroundImage;
	/**
	 * Static, so it outlives a MenuScreen instance: -1 title animation, 0 nothing drawn, 1 main
	 * menu, 2 start game, 3 instructions, 4 help, 5 options, 6 sub screen, 7 sound prompt, 8 fade.
	 */
	public static int state;
	private Fader fader;
	/**
	 * Cursor in 0..itemCount inclusive, also used as the frame index into the menu text strip.
	 */
	private int selectedIndex;
	/**
	 * Index of the last menu entry rather than a count: 5 gives entries 0..5, and onEvent raises
	 * it to 6 when Constants.hintText is non-empty, which adds the web-link entry.
	 */
	public int itemCount = 5;
	private boolean showExit;
	private boolean showBack;
	/**
	 * Animation frames advance at most once per 100 ms, however often update runs.
	 */
	private long lastTick;
	public HelpView helpView;
	private ListPanel listPanel;
	private String[] optionLabels;
	/**
	 * Options row: 0 is music, 1 is weather.
	 */
	private int optionIndex;
	private Image arrowImage;
	private int blinkTick;
	private Image buttonImage;
	/**
	 * Created by activateItem only when null and cleared by returnToMain, so each level-select
	 * visit gets a new one.
	 */
	private SubScreen subScreen;

	/**
	 * 更新，游戏循环
	 */
	public final void update() {
		// The hero moves by (-6, -2) on each update; once it has risen more than its width above
		// the top, it is put back at (300, 270), right of the 240-wide screen, and crosses again.
		if (heroSprite.posY < -heroSprite.getWidth()) {
			heroSprite.setPosition(300, 270);
		}
		heroSprite.translate(-6, -2);
		if (System.currentTimeMillis() - lastTick > 100) {
			lastTick = System.currentTimeMillis();
			waveSprite.nextFrame(); // 波纹动画
			heroSprite.nextFrame(); // 英雄动画
		}
		switch (state) {
			case 1 :
				scrollTitle(); // 滚动标题画面
				break;
			case -1 :
				advanceTitle(); // 推进标题动画
				break;
			case 6 : // 子画面
				break;
			case 2 :
				// The menu state is set back to 1 so that a later return to this screen shows the
				// main menu.
				Game.state = 1;
				Game.setState(2);
				state = 1;
				break;
		}
	}

	/**
	 * 绘制画面
	 * 
	 * @param g
	 * 
	 */
	public final void paint(Graphics g) {
		Drawing.clearScreen(g, 0); // 清屏
		switch (state) {
			case -1 : // 渐显标题
				g.drawImage(backgroundImage, 0, 0, 0); // 绘制背景
				drawMenu(g, showBack, showExit); // 绘制菜单
				break;
			case 1 : // 标题画面
				g.drawImage(backgroundImage, 0, 0, 0); // 绘制背景
				drawMenu(g, true, true); // 绘制菜单
				break;
			case 8 :
				// The fade is drawn until drawFade reports it finished, then the sound prompt
				// takes over.
				if (fader.drawFade(g)) {
					state = 7; // 进入确认状态
				}
				break;
			case 7 :
				drawSoundDialog(g); // 绘制音效对话框
				break;
			case 0 : // 不绘制
				break;
			case 6 : // 子画面
				if (subScreen != null) {
					subScreen.paint(g);
				}
				break;
			case 5 :
				drawOptions(g);
				break;
			case 3 :
				helpView.draw(g); // 绘制说明内容
				break;
			case 4 :
				helpView.draw(g); // 绘制帮助内容
				break;
		}
	}

	private final void drawSoundDialog(Graphics g) { // 绘制音效对话框
		// Layout is fixed to a 240x320 screen: the prompt centred near y 160, 是 at bottom left and
		// 否 at bottom right, each boxed two glyphs ('否否') wide and one font height tall; the
		// caller's colour is restored at the end.
		int c = g.getColor();
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(0xFFFFFF);
		g.drawString("是否开启声音", (240 - Drawing.font.stringWidth("是否开启声音")) / 2 + 3, 160, 0); // 绘制提示
		g.drawString("是", 6, 320 - Drawing.fontHeight, 0); // 绘制“是”按钮
		// 绘制"是"按钮
		g.drawString("否", 240 - Drawing.font.stringWidth("否") - 3 - 3, 320 - Drawing.fontHeight, 0); // 绘制“否”按钮
		// 绘制"否"按钮
		g.drawRect(0, 320 - Drawing.fontHeight - 2, Drawing.font.stringWidth("否否") + 1, Drawing.fontHeight + 1);
		// 绘制"是"按钮边框
		g.drawRect(240 - Drawing.font.stringWidth("否否") - 3, 320 - Drawing.fontHeight - 2, Drawing.font.stringWidth("否否") + 1,
				Drawing.fontHeight + 1);
		// 绘制"否"按钮边框
		g.setColor(c);
	}

	/**
	 * 键盘事件
	 * 
	 * @param keyCode int
	 * 
	 */
	public final boolean onKeyPressed(int keyCode) {
		// Returns false in every state; help, instructions and the sub screen signal exit by
		// returning 1 from their own key handler.
		switch (state) {
			case 1 : // 标题画面
				handleMenuKey(keyCode); // 处理菜单按键
				break;
			case 5 :
				handleOptionKey(keyCode);
				break;
			case 3 :
			case 4 :
				if (helpView.handleKey(keyCode) == 1) {
					returnToMain();
				}
				break;
			case 6 :
				if (subScreen.processKey(keyCode) == 1) {
					returnToMain();
				}
				break;
			case 7 :
				handleSoundPromptKey(keyCode);
				break;
		}
		return false;
	}

	private final void returnToMain() {
		// Clearing subScreen makes the next level-select visit build a new one, and the gc call
		// asks the runtime to collect the dropped view now.
		subScreen = null;
		state = 1;
		Runtime.getRuntime().gc();
	}

	/**
	 * 键盘事件
	 * 
	 * @param keyCode int
	 * 
	 */
	public final boolean onKeyReleased(int keyCode) {
		return false;
	}

	/**
	 * 触笔事件
	 * 
	 * @param x int
	 * @param y int
	 * 
	 */
	public final boolean onPointerPressed(int x, int y) {
		// Only the sub views react to taps, and only in the back area; the main menu and sound
		// prompt ignore them.
		switch (state) {
			case 4 :
			case 5 :
			case 3 :
			case 6 :
				// Hit box over the "返回" label (HelpView draws it bottom-right at 210, 310) and the
				// back button (bottom-right at 235, 315): x inside (210 - label width, 230), y
				// within one font height above 310, down to 315.
				int use = 210 - Drawing.font.stringWidth("返回");
				if (x > use && x < 230 && y > (310 - Drawing.fontHeight) && y < 315) {
					returnToMain();
				}
				break;
		}
		return false;
	}

	private final void advanceTitle() {
		// The title sprite plays once to its last frame, then the main menu opens; scrollTitle
		// does the same advance without changing state, so it rests on the last frame.
		if (titleSprite.frame < titleSprite.frameCount() - 1) {
			titleSprite.nextFrame();
		} else {
			state = 1;
		}
	}

	private final void scrollTitle() {
		if (titleSprite.frame < titleSprite.frameCount() - 1) {
			titleSprite.nextFrame();
		}
	}

	private final void handleMenuKey(int keyCode) {
		switch (keyCode) {
			// 13 and 15 move the cursor back and 14 and 16 forward, wrapping over 0..itemCount:
			// back from 0 jumps to itemCount (5, or 6 with a hint) and forward from itemCount
			// returns to 0. Every move replays the badge's action 0.
			case 13 :
			case 15 :
				badgeSprite.playAction(0);
				if (selectedIndex - 1 < 0) { // 光标移动
					selectedIndex = itemCount;
				} else {
					selectedIndex--;
				}
				break;
			case 14 :
			case 16 :
				badgeSprite.playAction(0);
				if (selectedIndex + 1 > itemCount) { // 光标移动
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
				break;
			case 19 :
				activateItem(selectedIndex); // 激活项目
				break;
		}
	}

	/**
	 * 激活项目
	 * 
	 */
	private final void activateItem(int index) {
		switch (index) {
			case 0 : // 开始游戏
				state = 2; // 进入开始游戏状态
				break;
			case 1 : // 关卡选择
				if (subScreen == null) {
					subScreen = new SubScreen(); // 创建子画面
					subScreen.open(1); // 设置关卡选择
				}
				state = 6; // 进入子画面状态
				break;
			case 2 : // 游戏帮助
				state = 4; // 进入帮助状态
				helpView.loadSection(1); // 加载帮助数据
				break;
			case 3 : // 游戏选项
				state = 5;
				break;
			case 4 : // 游戏说明
				state = 3; // 进入说明状态
				helpView.loadSection(0); // 加载说明数据
				break;
			case 5 : // 退出游戏
				Game.exitGame(); // 退出游戏
				break;
			case 6 :
				// The game exits only if platformRequest returns normally; a
				// ConnectionNotFoundException is printed and the menu stays up.
				try {
					MainMIDlet.midlet.platformRequest(Constants.gameUrl); // 打开游戏网址
					Game.exitGame(); // 退出游戏
				} catch (ConnectionNotFoundException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * showMenu gates the badge and the entries; resetState forces state to 1.
	 */
	private final void drawMenu(Graphics g, boolean showMenu, boolean resetState) {
		waveSprite.paint(g); // 绘制波纹
		titleSprite.paint(g); // 绘制标题精灵
		heroSprite.paint(g); // 绘制英雄精灵
		if (showMenu) {
			if (resetState) {
				state = 1;
			}
			// The badge plays through its frames once; only after its last frame are the entries
			// drawn, as the selectedIndex-th 58x14 cell of the text strip.
			if (badgeSprite.frame < badgeSprite.frameCount() - 1) { // 绘制标记精灵
				badgeSprite.paint(g); // 绘制标记
				badgeSprite.nextFrame(); // 动画标记
			} else {
				badgeSprite.paint(g);
				Drawing.drawFrame(g, textImage, (240 - textImage.getWidth()) / 2, 283, 58, 14, selectedIndex, 0); // 绘制菜单项
				// The hint is drawn over the strip when the cursor sits on the last entry.
				if (Constants.hintText.length() > 0 && selectedIndex == itemCount) {
					g.drawString(Constants.hintText, (240 - textImage.getWidth()) / 2 + 8, 283, 0);
				}
			}
		}
	}

	public final boolean onEvent(int eventType) {
		switch (eventType) {
			case 0 :
				if (Constants.hintText.length() > 0) {
					itemCount++;
				}
				// Menu music plays only when Game2.musicOn is set, the same flag the music option
				// toggles.
				if (Game2.musicOn) { // 播放菜单音乐
					Game.playMusic("/res/menu.mid");
				}
				helpView = new HelpView(Game.game);
				backgroundImage = Drawing.loadImage("/res/menu/back1.png"); // 加载背景图像
				waveSprite = new Sprite("/res/menu/pubu.a", "/res/menu/pubu.png"); // 创建显示精灵
				waveSprite.setPosition(74, 169); // 设置显示精灵位置
				titleSprite = new Sprite("/res/menu/title.a", "/res/menu/title.png"); // 创建标题精灵
				titleSprite.setPosition(120, 50); // 设置标题精灵位置
				// Game2.ui is created here only if absent; drawOptions draws its background with
				// it.
				if (Game2.ui == null) { // 创建资源面板
					Game2.ui = new Panel(); // 创建资源面板
				}
				heroSprite = new Sprite("/res/menu/he.a", "/res/menu/he.png"); // 创建英雄精灵
				heroSprite.setPosition(230, 270); // 设置英雄精灵位置
				badgeSprite = new Sprite(Drawing.loadImage("/res/menu/bz.png"), 76, 20); // 创建标记精灵
				badgeSprite.setPosition((240 - badgeSprite.getWidth()) / 2, 280); // 设置标记精灵位置
				textImage = Drawing.loadImage("/res/menu/zi.png"); // 加载文本图像
				fader = new Fader(); // 创建淡入淡出管理器
				// When the static state is already 1, the fade and sound prompt are skipped.
				if (state != 1) {
					state = 8; // 进入确认状态
				}
				return false;
			case 2 :
				return true;
			case 1 :
				return false;
		}
		return true;
	}

	/**
	 * update and paint need the sprites nulled here, so onEvent(0) must run again before this
	 * screen is used.
	 */
	public final void release() {
		Game.clearResources();
		listPanel = null;
		buttonImage = null;
		arrowImage = null;
		titleSprite = null;
		waveSprite = null;
		heroSprite = null;
		badgeSprite = null;
		textImage = null;
		backgroundImage = null;
		fader.release();
		System.gc();
	}

	private final void drawOptions(Graphics g) {
		// The list panel is built on first draw and reused afterwards.
		if (listPanel == null) {
			listPanel = new ListPanel();
			listPanel.setBounds(5, 5, 230, 30);
			listPanel.setTitle(Drawing.loadImage("/res/ui/optitle.png"), 0, 3, 1);
			listPanel.selected = 2;
		}
		Game2.ui.drawBackground(g, 0, 0, 240, 320);
		listPanel.paint(g);
		drawOptionList(g);
		drawOptionButtons(g, false, true);
	}

	private final void drawOptionButtons(Graphics g, boolean showLeftButton, boolean showRightButton) { // 绘制选项按钮
		if (buttonImage == null) {
			buttonImage = Drawing.loadImage("/res/ui/button.png");
		}
		// button.png holds two frames side by side, hence half its width; frame 0 sits bottom-left
		// at (5, 315) and frame 1 bottom-right at (235, 315), inside the pointer's back hit box.
		// drawOptions shows only the right one.
		if (showLeftButton) { // 绘制左按钮
			Drawing.drawFrame(g, buttonImage, 5, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
		}
		if (showRightButton) { // 绘制右按钮
			Drawing.drawFrame(g, buttonImage, 235, 315, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Labels are built once from Game2.musicOn (music) and Game2.weatherOn (weather). After that,
	 * handleOptionKey keeps labels and flags in step.
	 */
	private final void drawOptionList(Graphics g) {
		if (optionLabels == null) {
			if (Game2.musicOn && Game2.weatherOn) {
				optionLabels = new String[]{"音乐：开", "天气：开"};
			} else if (Game2.musicOn && !Game2.weatherOn) {
				optionLabels = new String[]{"音乐：开", "天气：关"};
			} else if (!Game2.musicOn && Game2.weatherOn) {
				optionLabels = new String[]{"音乐：关", "天气：开"};
			} else if (!Game2.musicOn && !Game2.weatherOn) {
				optionLabels = new String[]{"音乐：关", "天气：关"};
			}
		}
		if (arrowImage == null) {
			arrowImage = Drawing.loadImage("/res/ui/item.png");
		}
		g.setFont(Drawing.font); // 设置字体
		// Rows start 20 px below the panel and are 20 + iw apart; with panel y 5, height 30 and a
		// 16 px font, iw is 36, so the rows sit at y 55 and 111.
		int x = listPanel.x + 10;
		// 设置起始X坐标
		int y = listPanel.y + listPanel.height + 20;
		// 设置起始Y坐标
		int iw = Drawing.fontHeight + 20;
		// 设置项目高度
		int left = 0;
		for (int i = 0; i < optionLabels.length; i++) {
			Game2.ui.drawPanelFrame(g, x, y + (i * (20 + iw)), listPanel.width - 20, iw); // 绘制背景
			if (i == optionIndex) {
				g.setColor(0xF1DE63);
				// 设置颜色
			} else {
				g.setColor(0xFFFFFF); // 设置颜色
			}
			// left centres each label within the panel width; the value left by the final row also
			// places the arrow.
			left = (listPanel.width - Drawing.font.stringWidth(optionLabels[i])) / 2;
			g.drawString(optionLabels[i], x + left - 10, y + (i * (20 + iw)) + 10, 0);
		}
		// blinkTick is fed back in on each call so the arrow keeps its blink state between
		// frames.
		blinkTick = GameMenu.drawBlinkArrow(g, left - 10, left + Drawing.font.stringWidth(optionLabels[optionIndex]) + 10, y
				+ arrowImage.getHeight() + optionIndex * (20 + iw), arrowImage, blinkTick);
		// 绘制闪烁箭头
	}

	private final void handleOptionKey(int keyCode) {
		switch (keyCode) {
			// With only two rows, keys 14 and 13 both just flip optionIndex between 0 and 1.
			case 14 :
				if (optionIndex >= 1) {
					optionIndex = 0;
				} else {
					optionIndex++;
				}
				break;
			case 13 :
				if (optionIndex <= 0) {
					optionIndex = 1;
				} else {
					optionIndex--;
				}
				break;
			// 15 and 16 act the same: the current label text, not the Game2 flag, decides which
			// way the option flips; label and flag change together, and music also starts or
			// stops.
			case 15 :
				if (optionIndex == 0) {
					if (optionLabels[optionIndex].equals("音乐：关")) {
						optionLabels[optionIndex] = "音乐：开";
						Game2.musicOn = true;
						Game.playMusic("/res/menu.mid");
					} else {
						optionLabels[optionIndex] = "音乐：关";
						Game2.musicOn = false;
						Game.stopMusic();
					}
				} else if (optionLabels[optionIndex].equals("天气：关")) {
					optionLabels[optionIndex] = "天气：开";
					Game2.weatherOn = true;
				} else {
					optionLabels[optionIndex] = "天气：关";
					Game2.weatherOn = false;
				}
				break;
			case 16 :
				if (optionIndex == 0) {
					if (optionLabels[optionIndex].equals("音乐：关")) {
						optionLabels[optionIndex] = "音乐：开";
						Game2.musicOn = true;
						Game.playMusic("/res/menu.mid");
					} else {
						optionLabels[optionIndex] = "音乐：关";
						Game2.musicOn = false;
						Game.stopMusic();
					}
				} else if (optionLabels[optionIndex].equals("天气：关")) {
					optionLabels[optionIndex] = "天气：开";
					Game2.weatherOn = true;
				} else {
					optionLabels[optionIndex] = "天气：关";
					Game2.weatherOn = false;
				}
				break;
			case 18 :
				returnToMain();
				break;
		}
	}

	private final void handleSoundPromptKey(int keyCode) {
		switch (keyCode) {
			// 17 answers yes and turns music on; 18 answers no and leaves Game2.musicOn as it was.
			// Both put the hero back at its off-screen start and open the main menu.
			case 17 :
				Game2.musicOn = true;
				Game.playMusic("/res/menu.mid");
				heroSprite.setPosition(300, 270);
				state = 1;
				break;
			case 18 :
				heroSprite.setPosition(300, 270);
				state = 1;
				break;
		}
	}
}
