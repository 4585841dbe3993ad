// Stand-in for the monitoring agent's server configuration, which the agent hands in; only the
// member this library reads.
package com.dynatrace.android.agent.conf

class ServerConfiguration(val replayConfiguration: ReplayConfiguration?)
