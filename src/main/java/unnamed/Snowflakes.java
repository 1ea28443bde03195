/*
 * Animates a snowfall. initFlakes allocates position, drift and colour arrays for a flake count of
 * half the screen width, and each render call moves and draws the flakes. The first loop draws
 * even-indexed flakes as one-pixel dots with a jittered fall. The second draws odd-indexed ones as
 * 3x3 squares falling 1 + y pixels per call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 下雪效果的专门类
 */
public final class Snowflakes {
	public int screenWidth;
	public int screenHeight;
	public int y;

	public int flakeCount;
	public int maxDrift;

	public int[] xs;
	public int[] ys;
	public int[] vxs;
	public int[] colors;
	public boolean dense;

	public Snowflakes() {
		this.dense = false;
		this.screenWidth = 240;
		this.screenHeight = 320;
	}

	public final void paintFlakes(Graphics g) {
		// Dense mode visits every flake; otherwise the stride of 4 skips two of every four
		// indices, so of 120 flakes only 60 are drawn.
		int dx = this.dense ? 2 : 4;

		for(int i = 0; i < this.flakeCount; i += dx) {
			int vx = Drawing.random(3) - Drawing.random(3);
			vxs[i] += vx;

			if(vxs[i] > this.maxDrift)
				vxs[i] = this.maxDrift;
			else if(vxs[i] < -this.maxDrift)
				vxs[i] = -this.maxDrift;

			if(xs != null) {
				xs[i] = xs[i] + vxs[i];
			}

			// Adding the width before % keeps x non-negative for small negatives: -2 becomes 238.
			xs[i] = (xs[i] + this.screenWidth) % this.screenWidth;
			ys[i] += 1 + Drawing.random(this.maxDrift) - Drawing.random(this.maxDrift);

			// A flake passing the bottom restarts at the top with its drift mirrored.
			if(ys[i] >= this.screenHeight) {
				ys[i] = 0;
				vxs[i] = -1 * vxs[i];
			}

			g.setColor(colors[i]);
			g.drawLine(xs[i], ys[i], xs[i], ys[i]);
		}

		for(int i = 1; i < this.flakeCount; i += dx) {
			int vx = Drawing.random(3) - Drawing.random(3);
			vxs[i] += vx;

			if(vxs[i] > this.maxDrift)
				vxs[i] = this.maxDrift;
			else if(vxs[i] < -this.maxDrift)
				vxs[i] = -this.maxDrift;

			if(xs != null) {
				xs[i] = xs[i]+vxs[i];
			}

			xs[i] = (xs[i] + this.screenWidth) % this.screenWidth;
			// y, set through SceneManager.setParam, adds to the fall speed.
			ys[i] += 1 + this.y;

			if(ys[i] >= this.screenHeight) {
				ys[i] = 0;
				vxs[i] = -1 * vxs[i];
			}

			g.setColor(colors[i]);
			g.fillRect(xs[i], ys[i], 3, 3);
		}

	}

	public final void initFlakes() {
		// 240 >> 1 gives 120 flakes.
		this.flakeCount = this.screenWidth >> 1;
		this.maxDrift = 2;
		this.xs = new int[this.flakeCount];
		this.vxs = new int[this.flakeCount];
		this.ys = new int[this.flakeCount];
		this.colors = new int[this.flakeCount];

		for (int i = 0; i < this.flakeCount; ++i) {
			this.vxs[i] = Drawing.random(this.maxDrift * 2 + 1) - this.maxDrift;
			this.xs[i] = Drawing.random(this.screenWidth);
			this.ys[i] = Drawing.random(this.screenHeight);
			// opaque grey of the same level in all three channels
			int color = 0xFF000000 | (154 + Drawing.random(100));
			colors[i] = (color << 16) | (color << 8) | color;
		}
	}

	public final void render(Graphics g) {
		this.paintFlakes(g);
	}
}
