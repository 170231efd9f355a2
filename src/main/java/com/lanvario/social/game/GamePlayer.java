/*
 * Holds one leaderboard entry as plain data: the fields are public and set by the constructor, and
 * only the nickname is read through a getter.
 */
package com.lanvario.social.game;

/**
 * A player's entry on a leaderboard: the score as text, its rank (1 = best) and the icon address,
 * null where the player has none.
 */
public class GamePlayer {
	public String id;
	public String score;
	public int rankInt;
	public String iconUri;
	private String nickName;

	public GamePlayer(String id, String nickName, String iconUri, String score, int rankInt) {
		this.id = id;
		this.nickName = nickName;
		this.iconUri = iconUri;
		// score is text and can be null for a player with no entry on the board.
		this.score = score;
		this.rankInt = rankInt;
	}

	public String getNickName() {
		return nickName;
	}
}
