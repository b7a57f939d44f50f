// Stand-in for the host program's device command.
package com.telratec.st_caplink.bo;

public class Command {
}
