// A stand-in for the Backendless data service, for runs and tests on this machine: the real
// cloud can't be reached here. It answers the SDK's "find" calls (AMF over HTTP at
// URL/appId/apiKey/binary) from an H2 database loaded from sample-data.sql, with the SDK jar's
// own weborb classes reading the request and writing the answer.
package stubs

import com.backendless.persistence.BackendlessDataQuery
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Properties
import java.util.concurrent.atomic.AtomicInteger
import weborb.config.ORBConfig
import weborb.message.Body
import weborb.message.Header
import weborb.message.Message
import weborb.reader.MessageDataReader
import weborb.reader.NamedObject
import weborb.util.io.Serializer
import weborb.v3types.AckMessage
import weborb.v3types.BodyHolder
import weborb.v3types.ErrMessage

class BackendlessStub(dataFile: File = File("stubs/sample-data.sql"), port: Int = 0) : AutoCloseable {
    // Text compares without case, as on the service.
    val db = org.h2.Driver().connect("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE", Properties())!!
    val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    /** How many requests have come in. */
    val requests = AtomicInteger()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        ORBConfig.getORBConfig()
        db.createStatement().use { it.execute(dataFile.readText()) }
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            val request = MessageDataReader().readMessage(exchange.requestBody)
            val answer = try {
                AckMessage().apply { body = BodyHolder().apply { body = find(request) } }
            } catch (e: Exception) {
                ErrMessage().apply {
                    faultCode = "1009"
                    faultString = e.message ?: e.toString()
                    faultDetail = faultString
                    extendedData = HashMap<String, Any>()
                }
            }
            val message = Message(3f, arrayOf<Header>(), arrayOf(Body("/1/onResult", "null", -1, null)))
            message.setRequestBodyData(arrayOf<Any>(answer))
            val bytes = Serializer.toBytes(message, 1)
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    /** Runs one "find" of the SDK: body = [table, query]. */
    fun find(request: Message): Array<Any> {
        val data = request.requestBodyData.let { if (it is Array<*>) it[0] else it }
        val call = (data as NamedObject).typedObject.defaultAdapt() as Map<*, *>
        val args = call["body"] as Array<*>
        check(call["operation"] == "find") { "unknown operation ${call["operation"]}" }
        val table = args[0] as String
        require(table == "Artists" || table == "Items") { "Table not found by name '$table'" }
        val query = args[1] as BackendlessDataQuery
        val sortBy = query.queryOptions?.sortBy.orEmpty()
            .joinToString(", ") { it.replace(Regex("^(\\w+)"), "\"$1\"") }
        val sql = "SELECT * FROM $table" + (query.whereClause?.let { " WHERE $it" } ?: "") +
            (if (sortBy.isEmpty()) "" else " ORDER BY $sortBy") + " LIMIT ? OFFSET ?"
        val rows = ArrayList<Any>()
        db.prepareStatement(sql).use { statement ->
            statement.setInt(1, query.pageSize)
            statement.setInt(2, query.offset)
            statement.executeQuery().use { result ->
                while (result.next()) rows.add(HashMap<String, Any?>().apply {
                    for (i in 1..result.metaData.columnCount) put(result.metaData.getColumnLabel(i), result.getObject(i))
                })
            }
        }
        return rows.toTypedArray()
    }

    override fun close() {
        server.stop(0)
        db.close()
    }
}

/** Starts the stand-in on the port given (default 8080) until the process is stopped. */
fun main(args: Array<String>) {
    val stub = BackendlessStub(port = args.firstOrNull()?.toInt() ?: 8080)
    println("Backendless stand-in at ${stub.url}")
}
