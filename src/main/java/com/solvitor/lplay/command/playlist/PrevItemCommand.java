package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to play previous item.
 */
public class PrevItemCommand extends PlayListCommand {
	public PrevItemCommand() {
		// Sends Command previtem; no index or URL is attached.
		super(Command.previtem);
	}
}
