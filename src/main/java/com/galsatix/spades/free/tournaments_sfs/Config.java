package com.galsatix.spades.free.tournaments_sfs;

public class Config {
	    public static final String SFS_HOST = "203.0.113.10";

		/**
		 * Port of the game server; connect() uses it for both the socket and the HTTP port.
		 */
		public static final int SFS_PORT = 9933; //sfs java game server


    	public static final int SFS_MEDIA_PORT = 8080; //sfs media image server
}
