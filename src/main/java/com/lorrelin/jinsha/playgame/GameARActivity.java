package com.lorrelin.jinsha.playgame;

/**
 * The AR camera of a puzzle stage, opened by GameMap for request 1 with the extras spot_key_id,
 * stage_id, mode "puzzle" and orientation_reset. ARActivity already handles all of them: in
 * puzzle mode it offers the stage's AR images as a swap list and its photos are named after the
 * spot, so the spot's gallery shows them.
 */
public class GameARActivity extends ARActivity {
}
