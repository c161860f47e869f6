/*
 * Plain holder for a monster group or a single member.
 */
import java.util.Vector;

/**
 * 一组怪（members 为组中的怪）或组中的一只怪（id 为怪名）。
 */
public final class Candidate {

	public Vector members;

	public String id;

	public int minLevel;

	public int maxLevel;

	public long level;

	public Candidate(String id, long level, Vector members) {
		this.id = id;
		this.level = level;
		// Both bounds start at the given level narrowed to int. readMap widens them as members
		// join.
		this.minLevel = (int) level;
		this.maxLevel = (int) level;
		this.members = members;
	}
}
