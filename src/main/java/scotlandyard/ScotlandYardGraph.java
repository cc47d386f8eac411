package scotlandyard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map: numbered locations joined by edges, each taking one ticket and usable both ways.
 */
public class ScotlandYardGraph {

    public record Edge(int target, Ticket ticket) {
    }

    private Map<Integer, List<Edge>> edges = new HashMap<>();

    public void addEdge(int location1, int location2, Ticket ticket) {
        this.edges.computeIfAbsent(location1, location -> new ArrayList<>()).add(new Edge(location2, ticket));
        this.edges.computeIfAbsent(location2, location -> new ArrayList<>()).add(new Edge(location1, ticket));
    }

    public List<Edge> getEdgesFrom(int location) {
        return this.edges.getOrDefault(location, List.of());
    }
}
