package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to set to Repeat single order
 */
public class RepeatSingleCommand extends PlayListCommand {
	public RepeatSingleCommand() {
		// The repeat_single enum value goes out hyphenated as repeat-single.
		super(Command.repeat_single);
	}
}
