/*
 * Contract for anything that builds a Route through parse().
 */
package dk.telvevia.cykelpumpe;

public interface Parser
{
	public Route parse();
}
