/*
 * Buffers the whole response in memory through GZIPResponseWrapper, then gzips that buffer and
 * writes it to the real response with new headers. The switches are static fields of
 * GZIPFilterNames, so init on any instance changes them for every instance. A request attribute
 * keyed by this class name marks a request as already handled. The wrapper ignores content-length
 * calls and flushes, so nothing reaches the client until doFilterInternal writes the compressed
 * bytes.
 */
package com.solvovex.framework.gzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Compresses the response body with GZIP when the client sends "Accept-Encoding: gzip" and
 * GZIPFilterNames.enableCompress is on. The init params enableCompress and logStats (true/false)
 * set the switches in GZIPFilterNames. The body is collected first, so an empty body (redirects,
 * errors, 304) is passed on untouched.
 */
public class GZIPFilter extends GenericFilter {

    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other value turns the
     * switch off; an absent parameter leaves the current static value unchanged.
     */
    public void init(FilterConfig config) {
        if (config.getInitParameter("enableCompress") != null) {
            GZIPFilterNames.enableCompress = Boolean.valueOf(config.getInitParameter("enableCompress")).booleanValue();
        }
        if (config.getInitParameter("logStats") != null) {
            GZIPFilterNames.logStats = Boolean.valueOf(config.getInitParameter("logStats")).booleanValue();
        }
        super.init(config);
    }

    public void doFilterInternal(HttpServletRequest req, HttpServletResponse rep, FilterChain chain)
            throws IOException, ServletException {
        // 已在本过滤器中（如forward、include）或客户端不接受gzip时不压缩
        if (!GZIPFilterNames.enableCompress || req.getAttribute(GZIPFilter.class.getName()) != null
                || !headerContains(req, "Accept-Encoding", "gzip")) {
            chain.doFilter(req, rep);
            return;
        }
        // Set before the chain runs, so a nested dispatch of this same request passes straight
        // through instead of wrapping the wrapper.
        req.setAttribute(GZIPFilter.class.getName(), Boolean.TRUE);
        GZIPResponseWrapper wrapper = new GZIPResponseWrapper(rep);
        chain.doFilter(req, wrapper);
        byte[] body = wrapper.getBody();
        // A committed response has already sent its headers, so no gzip header could be added; in
        // that case, as with an empty buffer, this filter writes nothing.
        if (body.length == 0 || rep.isCommitted()) {
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(zipped);
        gzip.write(body);
        // close() writes the GZIP trailer, so zipped.size() is the final length only after this
        // call.
        gzip.close();
        rep.setHeader("Content-Encoding", "gzip");
        rep.addHeader("Vary", "Accept-Encoding");
        // Uses the compressed length, e.g. 1200 for a 5000-byte page; the Vary header lets caches
        // keep gzip and plain copies apart.
        rep.setContentLength(zipped.size());
        zipped.writeTo(rep.getOutputStream());
        // For that example the log line reads "GZIPFilter: /a.jsp 5000 -> 1200 bytes".
        if (GZIPFilterNames.logStats && getFilterConfig() != null) {
            getFilterConfig().getServletContext().log("GZIPFilter: " + req.getRequestURI() + " " + body.length + " -> " + zipped.size() + " bytes");
        }
    }

    public void printBanner(ServletContext servletContext) {
        servletContext.log("GZIPFilter: compression " + (GZIPFilterNames.enableCompress ? "on" : "off"));
    }

    /**
     * Collects the body written through getOutputStream or getWriter.
     */
    private static class GZIPResponseWrapper extends HttpServletResponseWrapper {
        /**
         * Receives every byte the servlet writes, whether it goes through the stream or through
         * the writer.
         */
        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        private ServletOutputStream stream;
        private PrintWriter writer;

        GZIPResponseWrapper(HttpServletResponse response) {
            super(response);
        }

        public ServletOutputStream getOutputStream() {
            if (stream == null) {
                stream = new ServletOutputStream() {
                    public void write(int b) {
                        buffer.write(b);
                    }

                    public void write(byte[] b, int off, int len) {
                        buffer.write(b, off, len);
                    }

                    public boolean isReady() {
                        return true;
                    }

                    public void setWriteListener(WriteListener writeListener) {
                    }
                };
            }
            return stream;
        }

        /**
         * Encodes characters with the response's character encoding onto the same buffering
         * stream; the writer is created once and reused.
         */
        public PrintWriter getWriter() throws IOException {
            if (writer == null) {
                writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
            }
            return writer;
        }

        // 长度由压缩后的内容决定
        public void setContentLength(int len) {
        }

        public void setContentLengthLong(long len) {
        }

        /**
         * Only drains the writer into the buffer; the wrapped response is never flushed here, so
         * it stays uncommitted until compression is done.
         */
        public void flushBuffer() throws IOException {
            if (writer != null) {
                writer.flush();
            }
        }

        /**
         * Flushing first moves characters still held by the PrintWriter and its encoder into the
         * buffer.
         */
        byte[] getBody() {
            if (writer != null) {
                writer.flush();
            }
            return buffer.toByteArray();
        }
    }
}
