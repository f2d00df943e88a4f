package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to play next item.
 */
public class NextItemCommand extends PlayListCommand {
	public NextItemCommand() {
		// Sends Command nextitem; no index or URL is attached.
		super(Command.nextitem);
	}
}
