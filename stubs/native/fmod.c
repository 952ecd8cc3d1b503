/* Stand-in for FMOD, the sound engine that MagicCardDeluxe loads first: an empty library. */
