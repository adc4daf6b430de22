/*
 * Drives the game's screen flow as a state machine keyed by stateId. render sends each frame to
 * one screen method, and setState switches screens and restarts GameCanvas.frameCounter, which the
 * screens use to pace loading, blinking prompts and staged text. A level runs from the story intro
 * or loading, through an optional briefing, into the stage, then to the cleared text and the score
 * summary, which either loads the next level or ends the run. Level statistics live in shared
 * static counters that the score, checkpoint reload and save code all read. updateCamera keeps
 * cameraX, cameraY and cameraBounds in step with the followed actor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameFlow {

	/**
	 * Selects the screen that render draws: 0 score summary, 1 loading, 2 dialog, 3 stage, 4 all
	 * cleared, 5 death, 10 story intro, 11 briefing, 12 level cleared. Change it through setState
	 * so the frame counter restarts.
	 */
	public static int stateId=1;

	/**
	 * Visible rectangle as left, top, right and bottom in map pixels, written at the end of
	 * updateCamera; the shake code uses the first two values as the resting position.
	 */
	public static int cameraBounds[]=new int[4];

	public static int cameraX=0;
	public static int cameraY=0;
	/**
	 * Only slot 0 is read here; while it is nonzero the HUD is hidden and the stage ignores the
	 * exit key.
	 */
	public static int countdownTimer[]=new int[2];
	public static Actor player=null;
	public static Actor followTarget=null;
	public static Actor hudSprite=null;
	public static Actor helperSprite=null;
	public static int retryCount=0;
	/**
	 * One-based level number; map loading, gate loading, text lookup and the save slot all derive
	 * from it, and there are five levels.
	 */
	public static int level=1;
	/**
	 * Bit mask of reached levels (3, 7, 15, 31 or 63, see getBitLimit), stored in byte 0 of the
	 * save.
	 */
	public static int maxLevel=1;
	public static byte saveBuffer[]=null;
	public static boolean autoScroll=false;
	public static boolean fastMode=false;
	public static boolean soundMuted=false;
	public static boolean cameraFollows=true;
	public static int stompCount=0;
	public static int comboCount=0;
	public static int bossKills=0;
	public static int powerUpCount=0;
	public static int secretCount=0;
	public static int gemCount=0;
	public static long levelStartTime=0L;
	public static long lastTickTime=0L;
	public static int replayCount=0;
	public static int itemBonusCount=0;
	public static int bossState=0;
	/**
	 * Points per unit of the six kill counters, in the order stomp, combo, boss kill, power-up,
	 * secret, gem.
	 */
	public static final int scoreWeights[]={50,100,150,200,250,300};
	public static final int bossScores[]={500,1000,2000,3000};
	/**
	 * Time bonus for at least 400 seconds, for at least 200 seconds, and for under 200 seconds.
	 */
	public static final int timeBonuses[]={500,1000,1500};
	public static int totalScore=0;
	public static int unlockFlag=0;
	/**
	 * Position in shakeOffsets for the next shaken frame, or -1 when no shake is running.
	 */
	public static int shakeIndex=-1;
	/**
	 * Text ids in pairs per level: the even index is the briefing page and the odd index is the
	 * cleared page.
	 */
	public static int levelTextIds[]=null;
	// screen-shake offsets, applied to both camera axes
	private static final int shakeOffsets[]={-3,0,-5,0,-7,0,3,0,5,0,7,0};


	static {
		 // Runs once at class load; the 18-byte save buffer holds two header bytes plus two score
		 // bytes for each level.
		 bossState= -1;
		 replayCount= 0;
		 shakeIndex= -1;
		 gemCount= 0;
		 saveBuffer= new byte[18];
		 bossKills= 0;
		 itemBonusCount= 0;
		 powerUpCount= 0;
		 secretCount= 0;
		 stompCount= 0;
		 comboCount= 0;
		 totalScore= 0;
		 unlockFlag= 0;
		 levelTextIds= new int[]{ 148, 149, 150, 151, 152, 153, 154, 155, 156, 157 };
	}

	/**
	 * Drops actor references and unloads the map and sprites before a level loads, then puts the
	 * camera, shake, countdown and level statistics back to their start values.
	 */
	public static final void resetGame()
	{
		followTarget=null;
		player=null;
		TileMap.reset();
		SpriteManager.unloadAll();
		cameraX=0;
		cameraY=0;
		cameraFollows=true;
		Actor.hudDirty=true;
		clearLevelStats();
		countdownTimer[0]=0;
		shakeIndex=-1;
	} // end of method resetGame()

	/**
	 * Draws one frame for the current stateId; an unknown id draws nothing.
	 */
	public static final void render(Graphics g)
	{
		switch(stateId)
		{
		case 10:
			renderStoryIntro(g);
			break;
		case 11:
			renderLevelBriefing(g);
			break;
		case 12:
			renderLevelCleared(g);
			break;
		case 1:
			renderLoading(g);
			break;
		case 0:
			renderScoreSummary(g);
			break;
		case 2:
			renderDialog(g);
			break;
		case 3:
			renderStage(g);
			break;
		case 4:
			renderAllCleared(g);
			break;
		case 5:
			renderDeath(g);
			break;
		} // end of switch

	} // end of method render(Graphics g)

	public static final void setState(int i)
	{
		stateId=i;
		// Restarting the counter at zero makes every screen's frame thresholds count from that
		// screen's own start.
		GameCanvas.frameCounter=0;

		// On entering the cleared state, the end time must be taken before computeTotalScore runs,
		// and maxLevel and totalScore must be updated before saveProgress writes them.
		if(stateId==12)
		{
			lastTickTime=System.currentTimeMillis();
			// Keeps the larger mask, so replaying an earlier level never lowers the reached level;
			// for level 3 the mask is 15.
			maxLevel=maxLevel>getBitLimit(true)?maxLevel:getBitLimit(true);
			computeTotalScore();
			saveProgress();
		}
		if(stateId==12||stateId==11||stateId==10)
			TextRenderer.resetScroll();

	} // end of method setState(int)

	/**
	 * Spreads level loading over frames so the screen keeps animating: frame 10 loads the map, 20
	 * the gate, 30 the fairies, 40 the gate sprites and player setup, and 48 the helper sprite.
	 */
	private static final void renderLoading(Graphics g)
	{
		PixelRenderer.fillScreen(g,0);
		PixelRenderer.drawCirclePair(g,true,
			ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight/3,
			ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight/3,
			ScreenSoftKeys.screenWidth/5,
			ScreenSoftKeys.screenWidth/5-6,
			GameCanvas.frameCounter*5);
		// The bar fills over the first 50 frames; the start prompt is only accepted after that,
		// once every load step below has run.
		if(GameCanvas.frameCounter<=50)
		{
			ProgressBar.drawProgress(g,GameCanvas.frameCounter,50);
		}else
		{
			// Blinks the prompt by showing it for 5 frames out of every 10.
			if(GameCanvas.frameCounter%10<5)
				TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight*3/4,1);
			if(KeyState.isHeld(65568))
			{
				KeyState.reset();
				retryCount=0;
				TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight*3/4,1);
				levelStartTime=System.currentTimeMillis();
				// Level 1 goes straight into the stage, so its timer starts here; later levels
				// show the briefing first, which sets the start time again when it is dismissed.
				setState(level==1?3:11);
			}
		}

		// TileMap takes a zero-based map index.
		if(GameCanvas.frameCounter==10)
			TileMap.loadMap(level-1);
		else if(GameCanvas.frameCounter==20)
		        SpriteManager.loadGate(level);
		else if(GameCanvas.frameCounter==30)
			SpriteManager.loadFairies();
		else if(GameCanvas.frameCounter==40)
		{
			SpriteManager.loadGateSprites(false);
			if(player!=null)
			{
				Actor.playerMode=4;
				player.state=5;
			}
		}

		if(GameCanvas.frameCounter==48)
		{
			helperSprite=new Actor();
			helperSprite.sprite=new Frame("/minonor/res/data/fairy/helper.sprite","/minonor/res/picture/fairy/helper.png");
			helperSprite.kind=23;
		}
	} // end of method renderLoading(Graphics g)

	private static final void renderDialog(Graphics g)
	{
		DialogBox.render(g);
	} // end of renderDialog(Graphics g)

	/**
	 * Draws a bordered bar. A fill of zero or more fills the whole rectangle in the border colour,
	 * while a negative fill draws only the four edges without their corner pixels. Nested layers
	 * follow: light at a 1-pixel inset, border colour at 2 pixels, a dark interior from (x+4,
	 * y+3), and a red bar fill pixels wide from x+5.
	 */
	private static final void drawFrame(Graphics g,int x,int y,int w,int h,int fill)
	{
		g.setColor(0xB1A287);
		if(fill>=0)
			g.fillRect(x,y,w,h);
		else
		{
			g.fillRect(x+1,y,w-2,1);
			g.fillRect(x+w-1,y+1,1,h-2);
			g.fillRect(x,y+1,1,h-2);
			g.fillRect(x+1,y+h-1,w-2,1);
		}
		g.setColor(0xEEE0D5);
		g.fillRect(x+1,y+1,w-2,h-2);
		g.setColor(0xB1A287);
		g.fillRect(x+2,y+2,w-4,h-4);
		g.setColor(0x565554);
		g.fillRect(x+4,y+3,w-8,h-6);
		g.setColor(0xA70505);
		g.fillRect(x+5,y+3,fill,h-7);
	}
	private static final void renderHud(Graphics g)
	{
		// The health bar width is a percentage of Actor.getValue(0), which fits the 102-pixel
		// interior of the 110-pixel frame. Health 30 of 60 gives a 50-pixel bar, and no player
		// gives an empty one.
		drawFrame(g,35,10,110,13,player==null?0:player.health*100/(Actor.getValue(0)));
		drawFrame(g,2,2, 28,28,-1);

		hudSprite.facingLeft=false;
		// The position is offset from the camera, so the HUD sprite stays fixed on screen.
		hudSprite.posX=cameraX+16;
		hudSprite.posY=cameraY+16;
		hudSprite.setState(1);
		hudSprite.paint(g);

		hudSprite.posX=cameraX+25;
		hudSprite.posY=cameraY+45;
		// The second icon's state follows the current player mode.
		hudSprite.setState(1+Actor.modeIndex());
		hudSprite.paint(g);
		// Lives are drawn only in mode 16.
		switch(Actor.playerMode)
		{
		case 16:
			TextRenderer.drawText(g,""+player.lives,
				GameMath.scaleTo70Percent(80),
				GameMath.scaleTo70Percent(50),
				3);
			break;
		default:
			break;
		}
	} // end of method renderHud(Graphics g)

	private static final void renderStage(Graphics g)
	{
		// Sprites are updated before the scene is painted, so each frame shows this frame's moves.
		SpriteManager.updateSprites();

		// The exit key is ignored while a countdown is running.
		if((KeyState.isHeld(262144))&&countdownTimer[0]==0)
		{
			MenuScreen.state=2;
			GameCanvas.changeState(1);
		}
		renderScene(g);
		toggleFastMode();
		toggleSound();
	} // end of renderStage(Graphics g)

	private static final void renderScene(Graphics g)

	{
		TileMap.paint(g,cameraX,cameraY);
		SpriteManager.paint(g);
		if(countdownTimer[0]==0)
		{
			renderHud(g);
			// The arrow sits on the side that the soft keys are swapped to when the active flag is
			// 1.
			PixelRenderer.drawArrow(g,
				ScreenSoftKeys.getActiveFlag()==1?ScreenSoftKeys.screenWidth-20:10,
				ScreenSoftKeys.screenHeight-2,
				15,
				0xFF,
				0xFFFFFF,
				true,
				true);
		} // end if
		// The camera moves after painting, so its new position shows on the next frame.
		updateCamera();
	} // end of method renderScene(Graphics g)

	/**
	 * Restarts at level 1 and hands control to the menu, opening the screen for an existing save
	 * when MenuScreen.hasSave reports one.
	 */
	public static final void startNewGame()
	{
		level=1;
		KeyState.reset();
		resetGame();
		GameCanvas.changeState(1);
		MenuScreen.setState(MenuScreen.hasSave()?1:0);
	}

	private static final void renderAllCleared(Graphics g)
	{
		PixelRenderer.fillScreen(g,0);
		TextRenderer.drawPage(g,ResourceLoader.lookupString(147),
			ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight/3,
			178,178,
			1,
			TextRenderer.smallFont);
		ScreenSoftKeys.drawSoftKeys(g,134,-1);
		if(KeyState.isHeld(262144))
			startNewGame();
	} // end of renderAllCleared(Graphics g)

	/**
	 * Restores the stage to the checkpoint in Actor.saveBuffer. Every one of the 300 sprite slots
	 * is cleared and the gate sprites are reloaded, then the player and level fields are read from
	 * fixed offsets.
	 */
	private static final void loadCheckpoint()
	{
		player=null;
		for(int i=0;i<300;i++)
		{
			if(SpriteManager.visibleSprites[i]==null)
				continue;
			// The slot's references are nulled before the slot itself is emptied.
			SpriteManager.visibleSprites[i].sprite=null;
			SpriteManager.visibleSprites[i].rider=null;
			SpriteManager.visibleSprites[i].viewBounds=null;
			SpriteManager.visibleSprites[i].bounds=null;
			SpriteManager.visibleSprites[i].targetBounds=null;
			SpriteManager.visibleSprites[i].aimBox=null;
			SpriteManager.visibleSprites[i]=null;
		}
		SpriteManager.visibleCount=0;
		SpriteManager.clearSprites();
		SpriteManager.loadGateSprites(true);
		TileMap.restoreTiles();
		// Layout: byte 0 is the state, shorts at 1 and 3 the position, byte 5 the facing, the
		// short at 6 health, the short at 8 score, single bytes 10 to 24, shorts at 25 and 27 the
		// camera, and byte 29 the retry count. player was nulled above, so the reload must set it
		// again before these reads.
		player.state=GameMath.readByte(Actor.saveBuffer,0);
		player.posX=GameMath.readShort(Actor.saveBuffer,1);
		player.posY=GameMath.readShort(Actor.saveBuffer,3);
		player.facingLeft=GameMath.readByte(Actor.saveBuffer,5)==1;
		player.health=GameMath.readShort(Actor.saveBuffer,6);
		// Motion is zeroed so the player does not keep the speed it had before the checkpoint
		// reload.
		player.accY=player.accX=player.velY=player.velX=0;
		Actor.score=GameMath.readShort(Actor.saveBuffer,8);
		Actor.playerMode=GameMath.readByte(Actor.saveBuffer,10);
		Actor.maxLives=GameMath.readByte(Actor.saveBuffer,11);
		Actor.hudDirty=GameMath.readByte(Actor.saveBuffer,12)==1;
		cameraFollows=GameMath.readByte(Actor.saveBuffer,13)==1;
		Actor.pendingFlag=GameMath.readByte(Actor.saveBuffer,14)==1;
		bossState=GameMath.readByte(Actor.saveBuffer,15);
		gemCount=GameMath.readByte(Actor.saveBuffer,16);
		bossKills=GameMath.readByte(Actor.saveBuffer,17);
		powerUpCount=GameMath.readByte(Actor.saveBuffer,18);
		itemBonusCount=GameMath.readByte(Actor.saveBuffer,19);
		secretCount=GameMath.readByte(Actor.saveBuffer,20);
		stompCount=GameMath.readByte(Actor.saveBuffer,21);
		comboCount=GameMath.readByte(Actor.saveBuffer,22);
		countdownTimer[0]=GameMath.readByte(Actor.saveBuffer,23);
		unlockFlag=GameMath.readByte(Actor.saveBuffer,24);
		cameraX=GameMath.readShort(Actor.saveBuffer,25);
		cameraY=GameMath.readShort(Actor.saveBuffer,27);
		retryCount=GameMath.readByte(Actor.saveBuffer,29);
		// Sprites and camera are refreshed so the restored camera is clamped and cameraBounds
		// matches it.
		SpriteManager.updateSprites();
		updateCamera();
	}

	private static final void renderDeath(Graphics g)
	{
		PixelRenderer.fillScreen(g,0);
		TextRenderer.drawPage(g,ResourceLoader.lookupString(146),
				ScreenSoftKeys.screenWidth/2,ScreenSoftKeys.screenHeight/3,178,178,3,TextRenderer.smallFont);
		ScreenSoftKeys.drawSoftKeys(g,128,129);
		// A retry restores the checkpoint and counts a replay, which costs 100 points in
		// computeTotalScore.
		if(KeyState.isHeld(262144))
		{
			loadCheckpoint();
			setState(3);
			replayCount++;
		}else if(KeyState.isHeld(131072))
		{
			clearLevelStats();
			startNewGame();
		} // end if
	}

	private static final void renderScoreSummary(Graphics g)
	{
		int kills,minutes,seconds,elapsed=0;
		// Sums the same six counters that computeTotalScore weights.
		kills=stompCount+comboCount+bossKills+powerUpCount+secretCount+gemCount;
		// Level time in whole seconds between the start and the end stamp set on entering the
		// cleared state; 125 seconds shows as 2'5".
		elapsed=(int)((lastTickTime-levelStartTime)/1000L);
		minutes=elapsed/60;
		seconds=Math.abs(elapsed%60);
		String time=new StringBuffer(String.valueOf(minutes)).append("'").append(seconds).append("\"").toString();
		PixelRenderer.fillScreen(g,0);
		TextRenderer.drawText(g,"关卡分数统计",ScreenSoftKeys.screenWidth/2,2,1);
		PixelRenderer.drawFramedBox(g,0x8C775C,0x5F3D07,0x5F3D07,15,20,146,170);
		PixelRenderer.fillPixelRect(g,0xCC8C775C,15,20,146,170);
		// Rows appear one by one as the frame counter passes 0, 15, 20, 25, 30 and 40, and the
		// keys appear only after 43.
		if(GameCanvas.frameCounter>0)
		{
                	TextRenderer.drawText(g,"杀敌数",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2-75,0);
		        TextRenderer.drawText(g,""+kills,ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2-75,8);
		}
		if(GameCanvas.frameCounter>15)
		{
			TextRenderer.drawText(g,"奖励品",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2-50,0);
	        	TextRenderer.drawText(g,""+itemBonusCount,ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2-50,8);
		}
		if(GameCanvas.frameCounter>20)
		{
			TextRenderer.drawText(g,"爆BOSS",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2-25,0);
		        // Shows 1 when any boss state was recorded, otherwise 0.
		        TextRenderer.drawText(g,""+(bossState!=-1?1:0),ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2-25,8);
		}
		if(GameCanvas.frameCounter>25)
		{
			TextRenderer.drawText(g,"重玩次数",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2+0,0);
		        TextRenderer.drawText(g,""+replayCount,ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2+0,8);
		}
		if(GameCanvas.frameCounter>30)
		{
			TextRenderer.drawText(g,"关卡用时",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2+25,0);
			TextRenderer.drawText(g,time,ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2+25,8);
		}
		if(GameCanvas.frameCounter>40)
		{
			TextRenderer.drawText(g,"分数总计：",ScreenSoftKeys.screenWidth/2-60,ScreenSoftKeys.screenHeight/2+50,0);
			TextRenderer.drawText(g,""+totalScore,ScreenSoftKeys.screenWidth/2+60,ScreenSoftKeys.screenHeight/2+50,8);
		}
		if(GameCanvas.frameCounter>43)
		{
			ScreenSoftKeys.drawSoftKeys(g,131,134);
			if(KeyState.isHeld(262144))
			{
				// Levels 1 to 4 load the next level; after level 5 the all-cleared screen follows.
				if(level<5)
				{
					level++;
					resetGame();
					setState(1);
				}else
				{
		                	setState(4);
				}
				clearLevelStats();
			}else if(KeyState.isHeld(131072))
			{
				clearLevelStats();
				startNewGame();
			} // end if
		} // end if
	}

	/**
	 * Adds the weighted kill counters, 300 per item bonus, a boss amount, minus 100 per replay,
	 * and a time bonus. For example, 4 stomps, 2 combos, 1 item, 1 replay, no boss and 250 seconds
	 * give 200 + 200 + 300 - 100 + 1000 = 1600.
	 */
	private static final void computeTotalScore()
	{
		int killScore=0,itemScore=0,bossScore=0,replayPenalty=0,elapsed=0,timeBonus=0;
		killScore+=scoreWeights[0]*stompCount+scoreWeights[1]*comboCount+scoreWeights[2]*bossKills+scoreWeights[3]*powerUpCount+scoreWeights[4]*secretCount+scoreWeights[5]*gemCount;
		itemScore+=300*itemBonusCount;
		bossScore=bossState==-1?0:bossScores[bossState]*bossState;
		replayPenalty=-100*replayCount;
		elapsed=(int)((lastTickTime-levelStartTime)/1000L);
		// Faster clears earn more: 150 seconds gives 1500, 300 gives 1000, and 450 gives 500.
		timeBonus=elapsed>=400?timeBonuses[0]:elapsed>=200?timeBonuses[1]:timeBonuses[2];
		totalScore=killScore+itemScore+bossScore+replayPenalty+timeBonus;
	}

	/**
	 * Clears the per-level counters and times; retryCount and unlockFlag are left unchanged.
	 */
	private static final void clearLevelStats()
	{
		levelStartTime=0L;
		lastTickTime=0L;
		gemCount=bossKills=powerUpCount=secretCount=itemBonusCount=stompCount=comboCount=0;
		replayCount=0;
		bossState=-1;
	}

	public static final void setCountdown(boolean flag)
	{
		// Starts a 30-unit countdown in slot 0, or clears it.
		countdownTimer[0]=flag?30:0;
	}

	/**
	 * Positions the camera each frame. A running shake replaces the position with the last clamped
	 * one plus the shake offset. If following is on, the camera then eases or snaps horizontally
	 * toward a point that keeps the target a third in from the side it faces, handles vertical
	 * motion, clamps to the map and stores the result in cameraBounds.
	 */
	public static final void updateCamera()
	{
		// Shake offsets step through 12 entries, one per call; every second entry is 0, and the
		// index returns to -1 after the last entry.
		if(shakeIndex!=-1)
		{
			cameraX=cameraBounds[0];
			cameraY=cameraBounds[1];
			cameraX+=shakeOffsets[shakeIndex];
			cameraY+=shakeOffsets[shakeIndex];
			if(++shakeIndex>=shakeOffsets.length)
				shakeIndex= -1;
		}
		// With following off, the shaken position stays as it is and no clamping or bounds update
		// happens.
		if(!cameraFollows)
			return;
		if(player.rider!=null)
		{
			// While the player is riding, the ridden actor is followed instead.
			followTarget=player.rider;
			// the camera stays put while riding any of the kind-25 sprites
			if(player.rider==SpriteManager.findSprite(25,1)||
			player.rider==SpriteManager.findSprite(25,2)||
			player.rider==SpriteManager.findSprite(25,3)||
			player.rider==SpriteManager.findSprite(25,4)||
			player.rider==SpriteManager.findSprite(25,5)||
			player.rider==SpriteManager.findSprite(25,6)||
			player.rider==SpriteManager.findSprite(25,7)||
			player.rider==SpriteManager.findSprite(25,8)||
			player.rider==SpriteManager.findSprite(25,9)||
			player.rider==SpriteManager.findSprite(25,0))
				return;
		}else
			followTarget=player;
		// For sprite (17,1) or a spent player, the camera snaps to the target position with no
		// easing.
		if((followTarget==SpriteManager.findSprite(17,1))||
		(player!=null&&player.spent))
			cameraX=followTarget.facingLeft?followTarget.posX-ScreenSoftKeys.screenWidth*2/3:
			followTarget.posX-ScreenSoftKeys.screenWidth/3;
		else
		if(followTarget.facingLeft)
		{
			// Facing left puts the target two thirds across the screen, so more space shows ahead
			// of it.
			int targetX=followTarget.posX-ScreenSoftKeys.screenWidth*2/3;
			if(targetX<=cameraX)
			{
				// Moves 5 pixels plus the target's speed per frame and stops at targetX; when
				// targetX lies on the other side, the camera does not move.
				cameraX-=5+Math.abs(GameMath.fromFixed(followTarget.velX));
				// Auto-scroll combined with fast mode snaps straight to the target.
				if((autoScroll&&fastMode)||cameraX<=targetX)
					cameraX=targetX;
			} // end if
		}else {
			// With width 240 and posX 500 facing right, targetX is 420; a camera at 400 with speed
			// 2 moves to 407 on the next frame.
			int targetX=followTarget.posX-ScreenSoftKeys.screenWidth/3;
			if(targetX>=cameraX)
			{
				cameraX+=5+Math.abs(GameMath.fromFixed(followTarget.velX));
				if((autoScroll&&fastMode)||cameraX>=targetX)
					cameraX=targetX;
			} // end if
		}
		// While the player is falling, the camera does not ease but clamps so the target stays
		// between a third and four fifths down the screen; with height 320 that is 106 to 256
		// pixels from the top.
		if(player.isFalling()&&!Actor.hudDirty)
		{
			if(cameraY<followTarget.posY-ScreenSoftKeys.screenHeight*4/5)
				cameraY=followTarget.posY-ScreenSoftKeys.screenHeight*4/5;
			else if(cameraY>followTarget.posY-ScreenSoftKeys.screenHeight/3)
				cameraY=followTarget.posY-ScreenSoftKeys.screenHeight/3;
		} else
		{
			// Otherwise the camera eases vertically in either direction toward placing the target
			// four fifths down the screen.
			int targetY=followTarget.posY-ScreenSoftKeys.screenHeight*4/5;
			if(targetY>=cameraY)
			{
				cameraY+=5+Math.abs(GameMath.fromFixed(followTarget.velY));
				if((autoScroll&&fastMode)||cameraY>=targetY)
					cameraY=targetY;
			}else
			{
				cameraY-=5+Math.abs(GameMath.fromFixed(followTarget.velY));
				if((autoScroll&&fastMode)||cameraY<=targetY)
					cameraY=targetY;
			} // end if
		}
		// Keeps the view inside the map, with cameraX between 0 and the map width minus the screen
		// width.
		if(cameraX<=0)
			cameraX=0;
		else
		if(cameraX+ScreenSoftKeys.screenWidth>=TileMap.getPixelWidth())
			cameraX=TileMap.getPixelWidth()-ScreenSoftKeys.screenWidth;
		if(cameraY<=0)
			cameraY=0;
		else if(cameraY+ScreenSoftKeys.screenHeight>=TileMap.getPixelHeight())
			cameraY=TileMap.getPixelHeight()-ScreenSoftKeys.screenHeight;
		cameraBounds[0]=cameraX;
		cameraBounds[1]=cameraY;
		// Right and bottom are derived from the clamped origin and the screen size.
		cameraBounds[2]=cameraX+ScreenSoftKeys.screenWidth;
		cameraBounds[3]=cameraY+ScreenSoftKeys.screenHeight;
	} // end of method updateCamera()

	/**
	 * Writes the reached-level mask and Actor.maxLives to the header, and this level's score into
	 * two bytes at 2 plus twice the zero-based level, so level 5 uses bytes 10 and 11.
	 */
	private static final void saveProgress()
	{
		GameMath.writeByte(saveBuffer,0,maxLevel);
		GameMath.writeByte(saveBuffer,1, Actor.maxLives);
		int i=level-1;
		// The cast keeps only 16 bits, so scores above 32767 wrap; 40000 is stored as -25536.
		GameMath.writeShort(saveBuffer,2+i*2,(short)totalScore);
		ResourceLoader.transferRecord(saveBuffer,true);
	} // end of method saveProgress()

	private static final void toggleSound()
        {
                // Flips on each call while KeyState reports key 2048 held.
                if(KeyState.isHeld(2048))
                soundMuted=!soundMuted;

        } // end of method toggleSound()

	private static final void toggleFastMode()
        {
                // Flips on each call while KeyState reports key 1024 held; together with
                // autoScroll it makes the camera snap.
                if(KeyState.isHeld(1024))
                fastMode=!fastMode;
        } // end of method toggleFastMode()

	public static final void toggleAutoScroll()
	{
		// Flips whenever KeyState.checkCombo reports true.
		if(KeyState.checkCombo())
			autoScroll=!autoScroll;
	} // end of method toggleAutoScroll()

	public static final boolean canContinue()
	{
		return true;
	} // end of method canContinue()

	/**
	 * With true, maps the current level to its reached-level mask, 2 to the power of level+1,
	 * minus 1, so level 3 gives 15. With false, maps the masks 1, 3, 7, 15 and 31 in maxLevel to 1
	 * through 5; any other value gives 1.
	 */
	public static final int getBitLimit(boolean flag)
	{
		if(flag)
		{
			switch(level)
			{
			case 1:
				return 3;
			case 2:
				return 7;
			case 3:
				return 15;
			case 4:
				return 31;
			case 5:
				return 63;
			} // end of switch
		}
		else
		{
			switch(maxLevel)
			{
			case 1:
				return 1;
			case 3:
				return 2;
			case 7:
				return 3;
			case 15:
				return 4;
			case 31:
				return 5;
			} // end of switch
		}
		return 1;
	} // end of method getBitLimit()

	public static void exitStage()
	{
		// Leaves for the menu only while the stage is showing.
		if(stateId==3)
		{
			MenuScreen.state=2;
			GameCanvas.changeState(1);
		} // end if
	} // end of method exitStage()

	/**
	 * Shows story text 148, and on the start key resets the game and begins loading.
	 */
	private static void renderStoryIntro(Graphics g)
	{
		PixelRenderer.fillScreen(g,0);
		PixelRenderer.drawGradientBackground(g);
		TextRenderer.drawWrapped(g,ResourceLoader.lookupString(148),15,30,146,140,2,TextRenderer.smallFont);
		if(GameCanvas.frameCounter%10<5)
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
		if(KeyState.isHeld(65568))
		{
			KeyState.reset();
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
			resetGame();
			setState(1);
		} // end if
	} // end of method renderStoryIntro(Graphics g)

	private static void renderLevelBriefing(Graphics g)
	{
		int i=level-1;
		// Level 1 draws nothing here; loading sends level 1 straight to the stage.
		if(i==0)
			return;
		PixelRenderer.fillScreen(g,0);
		PixelRenderer.drawGradientBackground(g);
		// Level 2 reads index 2, which is text id 150.
		TextRenderer.drawWrapped(g,ResourceLoader.lookupString(levelTextIds[i*2]),15,30,146,140,2,TextRenderer.smallFont);
		if(GameCanvas.frameCounter%10<5)
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
		if(KeyState.isHeld(65568))
		{
			KeyState.reset();
			// The level timer starts when the briefing is dismissed.
			levelStartTime=System.currentTimeMillis();
			shakeIndex= -1;
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
			setState(3);
		} // end if
	} // end of method renderLevelBriefing(Graphics g)

	private static void renderLevelCleared(Graphics g)
	{
		int i=level-1;
		PixelRenderer.fillScreen(g,0);
		PixelRenderer.drawGradientBackground(g);
		// Level 1 reads index 1, which is text id 149.
		TextRenderer.drawWrapped(g,ResourceLoader.lookupString(levelTextIds[i*2+1]),15,30,146,140,2,TextRenderer.smallFont);
		if(GameCanvas.frameCounter%10<5)
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
		if(KeyState.isHeld(65568))
		{
			KeyState.reset();
			TextRenderer.drawText(g,ResourceLoader.lookupString(100),ScreenSoftKeys.screenWidth/2,180,3);
			// Leads to the score summary.
			setState(0);
		} // end if
	} // end of method renderLevelCleared(Graphics g)

}
