/*
 * Holds the weather effects for one scene. setScene builds the rain, snow or lightning objects an
 * effect id needs and records the id, paintScene draws by that id, and setParam tunes the live
 * effect. Effects created by an earlier setScene are not cleared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SceneManager {

	public Rain rain = null;
	public Snowflakes snow = null;
	private Lightning lightning = null;
	public int sceneId;

	public final void setScene(int effectType) {
		switch (effectType) {
		case 1001:
			rain = new Rain();
			rain.init();
			break;

		case 1002:
			rain = new Rain();
			rain.init();
			rain.heavy = true;
			lightning = new Lightning();
			lightning.init();
			break;

		case 1003:
			lightning = new Lightning();
			lightning.init();
			break;

		case 1004:
			snow = new Snowflakes();
			snow.initFlakes();
			break;

		case 1005:
			snow = new Snowflakes();
			snow.initFlakes();
			snow.dense = true;
			break;
		}

		// Unknown ids are still stored, and paintScene then draws nothing.
		this.sceneId = effectType;
	}

	public final void paintScene(Graphics g) {

		switch(this.sceneId) {
		case 1001:
			paintRain(g);
			break;

		case 1002:
			paintRainAndLightning(g);
			break;

		case 1003:
			paintLightning(g);
			break;

		case 1004:
		case 1005:
			paintSnow(g);
			break;
		}

	}

	public final void paintRain(Graphics g) {
		if (rain != null) {
			rain.paint(g);
		} else {
			Game2.log("出错，你可能没有加载雨资源");
		}
	}

	public final void paintSnow(Graphics g) {
		if (snow != null) {
			snow.render(g);
		} else {
			Game2.log("出错，你可能没有加载雪花资源");
		}
	}

	public final void paintLightning(Graphics g) {
		if (lightning != null) {
			lightning.paint(g);
		} else {
			Game2.log("出错，你可能没有加载闪电资源");
		}
	}

	public final void paintRainAndLightning(Graphics g) {
		if (rain != null && lightning != null) {
			// Lightning is drawn first so the rain appears on top of it.
			lightning.paint(g);
			rain.paint(g);
		} else {
			Game2.log("出错，你可能没有加载闪电资源或者雨资源");
		}
	}

	/**
	 * param is a scene id. setScene with a matching id must have run first; otherwise rain or snow
	 * is null and this throws NullPointerException. For snow, the value becomes the extra fall
	 * speed of the square flakes.
	 */
	public final void setParam(int param, int value) {
		switch (param) {
		case 1001:
		case 1002:
				rain.wind = value;
				break;
		case 1003:
			break;
		case 1004:
		case 1005:
			snow.y = value;
			break;
		}

	}
}
